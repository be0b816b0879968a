package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
* Special communication mode command that uses the mnemonic “I”. This command
* has no parameters and no other data.
*/
public class InitializeCMD extends AbstractCMD {
   
   @Override
   public String getMnemonic() {
       return "I";
   }

   @Override
   public String getAsString() {
       return getMnemonic();
   }

}
