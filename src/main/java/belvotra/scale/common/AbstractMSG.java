package belvotra.scale.common;

/**
 * Abstract message
 */

public abstract class AbstractMSG extends AbstractPCK {
    
    
}
