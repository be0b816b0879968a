package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
* This command simply results in an OK response being sent by the scale; it can
* be used as a means of sending a keep-alive if necessary.
*/
public class EchoCMD extends AbstractCMD {
   
   @Override
   public String getMnemonic() {
       return "X";
   }

   @Override
   public String getAsString() {
       return getMnemonic();
   }

}
