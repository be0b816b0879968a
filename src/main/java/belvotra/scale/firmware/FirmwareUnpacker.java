package belvotra.scale.firmware;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * Unpacks a signed firmware file: a ZIP archive holding "firmware" (the text) and
 * "signature" (the firmware's MD5 as lower-case hex, encrypted with the maker's private key).
 */
public class FirmwareUnpacker
{
  public static final String FIRMWARE_ENTRY = "firmware";
  public static final String SIGNATURE_ENTRY = "signature";

  protected File file;

  protected static byte[] readEntry(ZipFile zipFile, String name) throws IOException
  {
    ZipEntry entry = zipFile.getEntry(name);
    if(entry == null)
    {
      return null;
    }

    try(InputStream inputStream = zipFile.getInputStream(entry))
    {
      return inputStream.readAllBytes();
    }
  }

  /* Returns the firmware's bytes when its signature matches, else null. */
  public byte[] unpack()
  {
    try(ZipFile zipFile = new ZipFile(file))
    {
      byte[] firmware = readEntry(zipFile, FIRMWARE_ENTRY);
      byte[] signature = readEntry(zipFile, SIGNATURE_ENTRY);
      if(firmware == null || signature == null)
      {
        return null;
      }

      byte[] md5 = FileParams.getFileParams(new ByteArrayInputStream(firmware)).getMD5AsString().getBytes();
      byte[] signedMD5 = FirmwareSigner.rsaDecrypt(signature, FirmwareSigner.getPublicKey());

      return Arrays.equals(md5, signedMD5) ? firmware : null;
    }
    catch(IOException ioe)
    {
      return null;
    }
    catch(NoSuchAlgorithmException nsae)
    {
      return null;
    }
  }

  public FirmwareUnpacker(File _file)
  {
    file = _file;
  }
}
