package belvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import belvotra.entity.AddressBook;
import belvotra.scale.reply.data.EchoData;

public class AddressBookTest {
    /**
     * Differs from ScaleLab.MAC only in its last number, 49 against 48, so this scale is told
     * apart from the one other tests start.
     */
    private static final String SECOND_MAC = "0.36.119.16.32.49";

    private static boolean listed(List<EchoData> scales, String mac) {
        return scales.stream().anyMatch(scale -> mac.equals(scale.getMAC()));
    }

    @Test
    public void refreshQueriesTheAddressBookAsItIsNow() throws Exception {
        ScaleManager scaleManager = ScaleLab.network();
        AddressBookRepository repository = AddressBookRepository.getInstance();
        int udpPort = ScaleLab.freePort();
        // The count before adding is both the index the test expects the new entry to take and the
        // size the finally block restores.
        int entries = repository.getAddressBookEntries().size();

        try (ScaleLab.Running second = ScaleLab.startStandIn(ScaleLab.freePort(),
                "--udp-port", Integer.toString(udpPort), "--mac", SECOND_MAC)) {
            assertFalse(listed(scaleManager.getScaleList(), SECOND_MAC));

            // as the address book dialog does: add an entry, then edit its IP and port in the table
            repository.addAddressBookEntry("", null);
            AddressBookTableModel table = new AddressBookTableModel(repository.getAddressBookEntries());
            // Column 1 holds the IP and column 2 the port. The port is typed as text, and the
            // assertion below expects it stored as an Integer.
            table.setValueAt("127.0.0.1", entries, 1);
            table.setValueAt(Integer.toString(udpPort), entries, 2);
            AddressBook added = repository.getAddressBookEntry(entries);
            assertEquals("127.0.0.1", added.getIp());
            assertEquals(udpPort, added.getPort().intValue());

            assertTrue(listed(scaleManager.getScaleList(), SECOND_MAC));

            repository.removeAddressBookEntry(entries);
            assertFalse(listed(scaleManager.getScaleList(), SECOND_MAC));
        } finally {
            // A loop, because a failed assertion can leave the added entry behind; each pass
            // removes at the same index.
            while (repository.getAddressBookEntries().size() > entries) {
                repository.removeAddressBookEntry(entries);
            }
        }
    }
}
