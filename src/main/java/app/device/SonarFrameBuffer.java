/*
 * Reassembles a stream of 525-byte packets into a frame image of 512-byte rows. feed() appends
 * incoming bytes, resynchronises on an 8-byte marker and copies each packet that matches the next
 * expected row into image, returning a code when a frame starts or ends. getImage, getLowerImage
 * and getRawImage copy the main or extra rows out of image, shaped by the caller-set flipped and
 * enabled flags.
 */
package app.device;

import java.util.Date;

public class SonarFrameBuffer
{
  public byte[] buffer;
  
  public int bufferedLength;
  
  public int capacity;
  
  public int lineCount;
  
  public int extraLines;
  
  public byte[] image;
  
  public int lastHeader;
  
  public int frameCount;
  
  public int mode;
  
  public Date lastUpdate;
  
  public byte lastFlag;
  
  public boolean flipped;
  
  public boolean enabled;
  
  public int frameSize;
  
  
  
  public SonarFrameBuffer(int lines, int extra)
  {
    lastHeader = 0;
    frameCount = 0;
    lineCount = lines;
    extraLines = extra;
    bufferedLength = 0;
    // The staging buffer holds five frames of bytes; for 288 rows that is 288 * 512 * 5 = 737,280.
    capacity = ((lines + extra) * 512 * 5);
    buffer = new byte[capacity];
    frameSize = ((lines + extra) * 512);
    image = new byte[frameSize];
    byte[] temp = new byte[frameSize];
  }
  
  
  
  public SonarFrameBuffer(int lines, int extra, int mode)
  {
    lastHeader = 0;
    frameCount = 0;
    lineCount = lines;
    extraLines = extra;
    bufferedLength = 0;
    capacity = ((lines + extra) * 512 * 5);
    buffer = new byte[capacity];
    frameSize = ((lines + extra) * 512);
    image = new byte[frameSize];
    byte[] temp = new byte[frameSize];
    this.mode = mode;
  }
  
  
  
  public int feed(byte[] data)
  {
    // A chunk that would fill the buffer is dropped whole, and nothing is parsed on this call.
    if(data.length + bufferedLength >= capacity) {
      return 0;
    }
    System.arraycopy(data, 0, buffer, bufferedLength, data.length);
    bufferedLength += data.length;
    // packets are 525 bytes and start with an 8-byte sync marker
    while(bufferedLength >= 525) {
      int discarded = 0;
      boolean match = false;
      // Shifts the first marker found to the start of the buffer. The packet's header is then at
      // byte 8, its frame number at byte 9, and its 512 payload bytes at 10 to 521.
      for(int i = 0; i <= bufferedLength - 8; i++) {
        if(buffer[(i + 0)] == 90 && buffer[(i + 1)] == -91 && buffer[(i + 2)] == -1 && buffer[(i + 3)] == 0 && buffer[(i + 4)] == 90 && buffer[(i + 5)] == -91 && buffer[(i + 6)] == -1 && buffer[(i + 7)] == 0) {
          match = true;
          if(i > 0) {
            discarded = i;
            bufferedLength -= i;
            for(int j = 0; j < bufferedLength; j++) {
              buffer[j] = buffer[(j + i)];
            }
          }
          break;
        }
        
      }
      if(!match) {
        // keep the last 7 bytes, a marker may begin there
        discarded = bufferedLength - 7;
        bufferedLength -= discarded;
        for(int j = 0; j < bufferedLength; j++) {
          buffer[j] = buffer[(j + discarded)];
        }
      }
      if(bufferedLength < 525) {
        return 0;
      }
      // In mode 1 the header's low nibble becomes the top bits of the frame number: header 0x25
      // with byte 0x10 gives frame 0x510 = 1296 and header 0x20.
      int header = buffer[8] & 0xFF;
      int frameNumber = buffer[9] & 0xFF;
      if(mode == 1) {
        frameNumber |= (header & 0xF) << 8;
        header = header & 0xF0;
      }
      // A packet that breaks the sequence ends the frame once enough rows have arrived. With 256
      // lines and 32 extra, a count of 288 returns 3 and a count from 256 to 287 returns 2. The
      // packet stays buffered and is parsed on the next feed call.
      if(frameCount != frameNumber || lastHeader != header) {
        if(extraLines > 0) {
          if(frameCount >= lineCount + extraLines) {
            frameCount = 0;
            lastHeader = header;
            return 3;
          }
          if(frameCount >= lineCount) {
            frameCount = 0;
            lastHeader = header;
            return 2;
          }
          
        }
        else if(frameCount >= lineCount) {
          frameCount = 0;
          lastHeader = header;
          return 2;
        }
        
      }
      
      // Frame number 0 restarts the count, so a new frame resynchronises even after lost packets.
      if(frameNumber == 0) {
        frameCount = 0;
        lastHeader = header;
      }
      // Packets with another header, or out of sequence, are dropped without changing the count.
      if(lastHeader != header) {
        bufferedLength -= 525;
        for(int j = 0; j < bufferedLength; j++) {
          buffer[j] = buffer[(j + 525)];
        }
      }
      else if(frameCount != frameNumber) {
        bufferedLength -= 525;
        for(int j = 0; j < bufferedLength; j++) {
          buffer[j] = buffer[(j + 525)];
        }
      }
      else {
        if(lastHeader == header && frameCount == frameNumber) {
          if(frameCount < image.length / 512) {
          System.arraycopy(buffer, 10, image, frameCount * 512, 512);
          }
          bufferedLength -= 525;
          for(int j = 0; j < bufferedLength; j++) {
            buffer[j] = buffer[(j + 525)];
          }
          frameCount += 1;
          // Returns 1 once per frame, when its first row is stored; in mode 1 the saved flag keeps
          // only the header's high nibble.
          if(frameCount == 1) {
            lastFlag = ((byte)((byte)(header & 0xFF)));
            lastUpdate = new Date();
            if(mode == 1) {
              lastFlag = ((byte)((byte)(header & 0xF0)));
            }
            return 1;
          }
        }
      }
    }
    
    return 0;
  }
  
  
  
  public byte[] getImage()
  {
    byte[] result = new byte[lineCount * 512];
    System.arraycopy(image, 0, result, 0, lineCount * 512);
    if(flipped) {
      result = flipRows(result, lineCount, 512);
    }
    if(enabled) {
      byte[] temp = new byte[lineCount * 512];
      System.arraycopy(result, 0, temp, 0, lineCount * 512);
      // After any flip, each row except the last becomes the average of itself and the next row;
      // bytes 10 and 21 give 15.
      for(int i = 0; i < lineCount - 1; i++) {
        for(int j = 0; j < 512; j++) {
          result[(i * 512 + j)] = ((byte)(((temp[(i * 512 + j)] & 0xFF) + (temp[((i + 1) * 512 + j)] & 0xFF)) / 2 & 0xFF));
        }
      }
    }
    
    return result;
  }
  
  public byte[] flipRows(byte[] input, int rows, int width)
  {
    byte[] output = new byte[rows * width];
    for(int i = 0; i < rows; i++) {
      // Reverses row order only; bytes within a row keep their order.
      System.arraycopy(input, i * width, output, (rows - 1 - i) * width, width);
    }
    return output;
  }
  
  
  
  public byte[] getLowerImage()
  {
    // Without extra lines this returns null; otherwise it returns the rows after lineCount,
    // flipped here but never in getRawImage.
    if(extraLines <= 0) {
      return null;
    }
    byte[] result = new byte[extraLines * 512];
    System.arraycopy(image, lineCount * 512, result, 0, extraLines * 512);
    if(flipped) {
      result = flipRows(result, extraLines, 512);
    }
    return result;
  }
  
  
  
  public byte[] getRawImage()
  {
    if(extraLines <= 0) {
      return null;
    }
    byte[] result = new byte[extraLines * 512];
    System.arraycopy(image, lineCount * 512, result, 0, extraLines * 512);
    return result;
  }
  
}
