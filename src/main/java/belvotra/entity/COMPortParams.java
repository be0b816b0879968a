/*
 * Holds the serial settings passed to ComManager.openPort. Only the baud rate has a setter, so
 * parity and data bits come from the defaults.
 */
package belvotra.entity;

import belvotra.scale.common.ScaleSettings;

public class COMPortParams {
    protected Integer baudrate;
    protected Integer parity;
    protected Integer databits;

    /**
     * With openPort's fixed single stop bit, these defaults give 9600 baud, 8 data bits and no
     * parity.
     */
    public static COMPortParams getDefaultCOMPortParams() {
        COMPortParams params = new COMPortParams();
        params.setBaudrate(9600);
        params.parity = ScaleSettings.PARITY_NONE;
        params.databits = 8;
        return params;
    }

    public Integer getBaudrate() { return baudrate; }
    public void setBaudrate(Integer baudrate) { this.baudrate = baudrate; }
    public Integer getParity() { return parity; }
    public Integer getDatabits() { return databits; }
}
