/*
 * Computes a stream's CRC32, MD5 digest and byte count in one pass and keeps them, with an
 * optional name, as a value object. The File and path variants open the file, delegate to the
 * stream variant and close the file; none of them sets the name. getMD5AsString renders the digest
 * as hex without using it up.
 */
package belvotra.scale.firmware;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class FileParams
{
  protected CRC32 crc32;
  /**
   * Holds the running digest state rather than the finished hash; getMD5AsString finalises a clone
   * of it.
   */
  protected MessageDigest md5;
  protected long size;
  protected String name;
  
  public CRC32 getCRC32()
  {
    return crc32;
  }
  
  public void setCRC32(CRC32 crc32)
  {
    this.crc32 = crc32;
  }
  
  public MessageDigest getMD5()
  {
    return md5;
  }
  
  public String getMD5AsString()
  {
    byte[] out;
    try
    {
      // digest() resets the digest: read a copy, so the file's hash stays
      out = ((MessageDigest)md5.clone()).digest();
    }
    catch(CloneNotSupportedException cnse)
    {
      // Reached only if the digest implementation cannot be cloned.
      throw new IllegalStateException(cnse);
    }

    // lower-case hex, two digits per byte
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < out.length; i++)
    {
      // Masking turns a negative byte positive: -1 becomes 255 and gives "ff", while 0x0A gives
      // "a", padded below to "0a"; a 16-byte MD5 yields 32 characters.
      String tmp = Integer.toHexString(out[i] & 0xFF);
      if(tmp.length() == 1)
      {
        sb.append('0').append(tmp);
      }
      else
      {
        sb.append(tmp);
      }
    }

    return sb.toString();
  }
  
  public void setMD5(MessageDigest md5)
  {
    this.md5 = md5;
  }

  public long getSize()
  {
    return size;
  }
  
  public void setSize(long size)
  {
    this.size = size;
  }

  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }

  public static FileParams getFileParams(String filePath) throws IOException, NoSuchAlgorithmException
  {
    return getFileParams(new File(filePath));
  }

  public static FileParams getFileParams(File file) throws IOException, NoSuchAlgorithmException
  {
    FileParams fileParams;
    
    // try-with-resources closes the file even when reading throws.
    try(FileInputStream inputStream = new FileInputStream(file))
    {
      fileParams = getFileParams(inputStream);
    }
    
    return fileParams;
  }
  
  /**
   * Reads to end of stream in 4096-byte chunks and does not close the stream, which stays with the
   * caller; an empty stream gives size 0 and the checksums of no data.
   */
  public static FileParams getFileParams(InputStream inputStream) throws IOException, NoSuchAlgorithmException
  {
    CRC32 crc;
    MessageDigest md5;
    byte[] buff;
    int read;
    long size;

    crc = new CRC32();
    crc.reset();
    md5 = MessageDigest.getInstance("MD5");
    md5.reset();
    
    buff = new byte[4096];
    size = 0;

    while((read = inputStream.read(buff, 0, buff.length)) != -1)
    {
      crc.update(buff, 0, read);
      md5.update(buff, 0, read);

      // Adds the bytes actually read rather than the buffer size: reads of 4096 and 904 give 5000.
      size += read;
    }

    // The name stays null; callers set it with setName when they need it.
    return new FileParams(crc, md5, size, null);
  }

  public FileParams(CRC32 _crc32, MessageDigest _md5, long _size, String _name)
  {
    crc32 = _crc32;
    md5   = _md5;
    size  = _size;
    name  = _name;
  }
}
