/*
 * Reacts to the mode the device reports. onStatus reads the mode bit from status packets and, when
 * it changes, calls applyMode and notifies deviceManager. applyMode switches the ChannelScanner
 * config and copies the new profile's components into this pipeline. nextCommandBytes appends a
 * four-byte packet to outgoing blocks while pendingFrames stays above zero.
 */
package app.device;

import android.os.Message;

public class ModeAwareSession extends ImagePipeline
{
	public int currentMode;
	public int pendingFrames;
	  
	@Override
	public byte[] nextCommandBytes(int index)
	  {
	    // A null block counts as length 0, so the result is never null; with nothing pending it is
	    // an empty array. For example, a 10-byte block with pendingFrames 1 gives 14 bytes and
	    // leaves pendingFrames at 0.
	    byte[] block = super.nextCommandBytes(index);
	    int blockLength;
	    byte[] modePacket;
	    if (block != null) {
	      blockLength = block.length;
	    } else {
	      blockLength = 0;
	    }
	    // a mode packet is appended while frames are pending
	    if (this.pendingFrames > 0)
	    {
	      modePacket = new byte[] { 87, 117, 0, 0 };
	      this.pendingFrames -= 1;
	      modePacket[2] = 0;
	    }
	    else
	    {
	      modePacket = null;
	    }
	    byte[] result;
	    if (modePacket != null) {
	      result = new byte[blockLength + modePacket.length];
	    } else {
	      result = new byte[blockLength];
	    }
	    if (block != null) {
	      System.arraycopy(block, 0, result, 0, block.length);
	    }
	    if (modePacket != null) {
	      System.arraycopy(modePacket, 0, result, blockLength, modePacket.length);
	    }
	    return result;
	  }
	
	  @Override
	  public void onStatus(byte[] data)
	  {
	    if (data.length >= 4) {
	      // status packet 0x5A 0xA5: bit 6 of byte 2 carries the mode
	      if ((data[0] == 90) && (data[1] == -91))
	      {
	        int reportedMode = (data[2] & 0x40) != 0 ? 1 : 0;
	        // Only a change of mode calls applyMode and dispatches the message; every packet still
	        // goes on to super.onStatus.
	        if (currentMode != reportedMode)
	        {
	          applyMode(reportedMode);
	          if (deviceManager != null)
	          {
	            Message message = new Message();
	            message.what = 8007;
	            message.arg1 = reportedMode;
	            deviceManager.dispatchMessage(message);
	          }
	        }
	      }
	    }
	    super.onStatus(data);
	  }
	  
	  public synchronized void applyMode(int mode)
	  {
	    currentMode = mode;
	    ChannelScanner channelScanner = (ChannelScanner)config;
	    channelScanner.setMode(mode);
	    ImagePipeline pipeline = (ImagePipeline)channelScanner.createProfile();
	    pipeline.setEnabled(true);
	    scanner = pipeline.scanner;
	    filter = pipeline.filter;
	    renderer = pipeline.renderer;
	    historyState = pipeline.historyState;
	    source = pipeline.getDelay();
	    header = pipeline.header;
	    shortSettings = pipeline.shortSettings;
	    longSettings = pipeline.longSettings;
	    header.modified = true;
	    shortSettings.dirty = true;
	    longSettings.dirty = true;
	    ScanSettings settings = (ScanSettings)config;
	    // When the flag checked for this index is false, the new pipeline's flag is cleared; index
	    // 7 checks scanParams.enabled, indexes 5 and 6 check primaryEnabled, and other indexes
	    // change nothing.
	    switch (index) {
	    case 7: 
	      if (!settings.scanParams.enabled)
	      {
	        pipeline.setFlag(false);
	        break;
	      }
	      break;
	    case 5:
	    case 6: 
	      if (!settings.scanParams.primaryEnabled) {
	    	  pipeline.setFlag(false);
	    	  break;
	    	  }
	      break;
	    }
	  }
}
