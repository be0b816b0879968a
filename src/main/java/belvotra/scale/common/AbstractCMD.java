/*
 * Base for commands that collect the replies added for them and report those replies, or their
 * absence, based on a response timeout counted from the packet's timestamp.
 */
package belvotra.scale.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import belvotra.scale.ds.DSManager;
import belvotra.scale.reply.NoResponseRPL;

/**
 * Abstract command
 */

public abstract class AbstractCMD extends AbstractPCK {
    
    protected List<AbstractRPL> responseList = new ArrayList<AbstractRPL>();  // List of all response messages
    
    public void addResponse(AbstractRPL response) {
        responseList.add(response);
    }

    public AbstractRPL getResponse() {
        if( responseList.size() > 0 )
        {
            return responseList.get(0);
        }
        // No reply yet. Once more than RESPONSE_TIMEOUT milliseconds have passed since the
        // timestamp, a NoResponseRPL is returned. Before that, null means the command is still
        // waiting.
        if( Calendar.getInstance().getTimeInMillis() - getTimestamp().getTime() > DSManager.RESPONSE_TIMEOUT )
        {
            return new NoResponseRPL();
        }
        
        return null;
    }
    
    /**
     * Returns the whole list only after the timeout, since more replies may still arrive. Before
     * that it returns null. After it, the list may be empty.
     */
    public List<AbstractRPL> getResponses() {
        if( Calendar.getInstance().getTimeInMillis() - getTimestamp().getTime() > DSManager.RESPONSE_TIMEOUT )
        {
            return responseList;
        }
        
        return null;
    }
    
    public void processResponse(AbstractRPL reply) {
    }
    
}
