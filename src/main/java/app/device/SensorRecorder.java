/*
 * Drives a USB-attached scanner. It builds the command block for each poll, turns received bytes
 * into frame records, and tracks live state, gain level, zoom index and a gain curve. start()
 * creates a UsbLink with its delivery and poll threads, and stop() signals those threads to end.
 * nextCommandBytes() builds each outgoing command, onImageData() turns the data that comes back
 * into frames, and onStatus() reacts to status packets. The active flag sets the run flag in
 * commands and decides whether frames are processed, and setBandGain() refills curveTable, which
 * every later command carries.
 */
package app.device;

import android.content.Context;

import java.util.Date;

public class SensorRecorder extends ImagePipeline {
   /**
    * Number of 512-byte blocks in the image part of a received buffer; UlcDevice2 sets this to
    * params.size so that the image is size * period bytes.
    */
   public int primaryBlocks = 128;
   /**
    * Number of 512-byte blocks of extra data expected after the image in modes other than 0 and 1.
    */
   public int secondaryBlocks = 32;
   /**
    * Created once by start(); stop() ends its threads but leaves this field assigned.
    */
   public UsbLink link = null;
   /**
    * True while streaming; sent as the run flag in each command, and onImageData() processes
    * frames only while it is set.
    */
   public boolean active = false;
   /**
    * Index into config.params.limits, changed only through setMode().
    */
   public int zoomIndex = 2;
   /**
    * Kept in 30..105 by setLevel(), increaseLevel() and decreaseLevel().
    */
   public int gainLevel = 80;
   /**
    * Gain curve built by setBandGain() and copied into bytes 128..255 of every command.
    */
   public byte[] curveTable = new byte[128];
   /**
    * When set, row and beam selections are flipped against rowCount before they are sent.
    */
   public boolean mirrored;
   public int rowCount;
   public int prevDirection = 0;
   public int nextDirection = 0;
   /**
    * Set when the device reports a stop, so that the next start report is ignored once instead of
    * restarting streaming.
    */
   public boolean pendingStop = false;

   @Override
   public void start() {
      // Does anything only while link is null, so the link and its threads are created once.
      if(this.link == null) {
         UsbLink link = new UsbLink(this);
         this.link = link;
         if(link.deliveryThread == null) {
            (link.deliveryThread = link.new DeliveryThread()).start();
         }

         if(link.pollThread == null) {
            // The reset and LED-on commands go out before the poll thread starts.
            link.sendReset();
            link.setLed(true);
            (link.pollThread = link.new PollThread()).start();
         }
      }

   }

   @Override
   public void setSending(boolean val) {
      this.active = val;
      if(this.link != null) {
         this.link.streaming = val;
      }

      this.onStatus(null);
   }

   @Override
   public void stop() {
      UsbLink link = this.link;
      if(link != null) {
         UsbLink.PollThread sender = link.pollThread;
         if(sender != null) {
            // Threads are told to end through their flags and the link drops its references to
            // them.
            sender.stopRequested = true;
            link.pollThread = null;
            link.setLed(false);
         }

         UsbLink.DeliveryThread receiver = link.deliveryThread;
         if(receiver != null) {
            receiver.stopped = true;
            link.deliveryThread = null;
         }
      }

   }

   @Override
   public boolean isActive() {
      // Counts as active only when a link exists and the USB manager has a session selected.
      return this.link != null?UsbDeviceManager.getInstance((Context)null).selectSession() != null:false;
   }

   @Override
   public void toggleLive() {
      this.active = !this.active;
      this.link.streaming = this.active;
      this.onStatus(null);
   }

   @Override
   public byte[] nextCommandBytes(int blockIdx) {
      int blocks = 0;
      // Modes 0 and 1 ask for image blocks only; with 128 and 32 blocks, other modes ask for 160.
      if(this.index == 0 || this.index == 1) {
         blocks = this.primaryBlocks;
      } else {
         blocks = this.primaryBlocks + this.secondaryBlocks;
      }

      this.link.setBlockCount(blocks);
      // The poll interval comes from the settings by mode and enabled state; UlcDevice2 returns 57
      // or 77 for modes 0 and 1 and 120 for the rest.
      int freq = ((UsbScanSettings)this.config).getPollInterval(this.index, this.isEnabled());
      this.link.setPollInterval(freq);
      byte[] data = new byte[512];
      // The command has sections at offsets 0, 8, 32 and 64, each opening with the same two marker
      // bytes 85, -86; bytes that are not set stay zero.
      data[0] = 85;
      data[1] = -86;
      if(this.active) {
         data[2] = 1;
      } else {
         data[2] = 0;
      }

      data[3] = (byte)(this.zoomIndex & 255);
      // map the level range 30..105 onto 0..127
      int level = this.gainLevel;
      level = Math.max(Math.min(level, 105), 30);
      // Example: gainLevel 80 gives (50 / 75) * 127 + 0.5 = 85.17, which truncates to 85, so the
      // +0.5 rounds to the nearest value.
      level = (int)((float)(level - 30) / 75.0F * 127.0F + 0.5F);
      level = Math.max(Math.min(level, 127), 0);
      data[4] = (byte)(level & 255);
      data[5] = 0;
      data[6] = 0;
      data[7] = 0;
      data[8] = 85;
      data[9] = -86;
      data[10] = 0;
      data[11] = 0;
      data[12] = (byte)(this.header.size & 255);
      data[13] = 0;
      data[14] = this.header.primary;
      data[15] = 0;
      data[16] = this.header.secondary;
      data[17] = this.header.tertiary;
      data[18] = 0;
      // Mode 7 without extension support forces direction 0, as does a zero header.primary.
      if(this.index == 7 && !((UsbScanSettings)this.config).canExtend()) {
         data[19] = 0;
         this.prevDirection = 0;
      } else if(this.header.primary != 0) {
         // Cycles through direction codes 0, 1, 3 by block index. prevDirection holds the value
         // chosen on the previous call, so onImageData() processes the frame with the direction that was
         // in force when it was requested.
         int k = blockIdx % 3;
         byte[] dirTab = new byte[]{(byte)0, (byte)1, (byte)3};
         data[19] = dirTab[k];
         this.prevDirection = this.nextDirection;
         this.nextDirection = ((ScanSettings)this.config).getSteerAngle(k);
      } else {
         data[19] = 0;
         this.prevDirection = 0;
      }

      data[20] = 0;
      data[21] = 0;
      data[22] = 0;
      data[23] = 0;
      // Mode code for bytes 60..63: 0 for modes 0 and 1, 2 for mode 7, and 1 for every other mode.
      byte val = (byte)(this.index == 0 || this.index == 1?0:(this.index == 7?2:1));
      data[60] = val;
      data[61] = val;
      data[62] = val;
      data[63] = val;
      data[32] = 85;
      data[33] = -86;
      data[34] = this.shortSettings.offset;
      data[35] = this.shortSettings.span;
      data[36] = this.shortSettings.frequency;
      data[37] = this.shortSettings.profile;
      data[38] = this.shortSettings.reserved;
      // Levels are sent with 30 added; longSettings.level below is shifted the same way.
      data[39] = (byte)(this.shortSettings.level + 30);
      if(this.mirrored) {
         // Flips the range against rowCount: with rowCount 128, firstRow 10 and lastRow 20, bytes
         // 40 and 41 become 107 and 117, then are clamped into 0..last.
         int last = this.rowCount - 1;
         byte start = (byte)(last - this.shortSettings.lastRow);
         byte end = (byte)(last - this.shortSettings.firstRow);
         data[40] = start < 0?0:start;
         data[41] = end > last?(byte)last:end;
      } else {
         data[40] = this.shortSettings.firstRow;
         data[41] = this.shortSettings.lastRow;
      }

      data[42] = this.shortSettings.pulseMode;
      data[43] = this.shortSettings.filterMode;
      data[64] = 85;
      data[65] = -86;
      if(this.mirrored) {
         // The beam is mirrored the same way: with rowCount 128, beam 5 is sent as 122.
         data[66] = (byte)((byte)this.rowCount - 1 - this.longSettings.beam);
      } else {
         data[66] = this.longSettings.beam;
      }

      data[67] = this.longSettings.profile;
      data[68] = this.longSettings.base;
      data[69] = this.longSettings.presetValue;
      data[70] = this.longSettings.contrast;
      data[71] = this.longSettings.frequency;
      data[72] = (byte)(this.longSettings.level + 30);
      data[73] = this.longSettings.scaleIndex;

      // The gain curve fills bytes 128..255 of the command.
      for(int j = 0; j < 128; ++j) {
         data[j + 128] = this.curveTable[j];
      }

      return data;
   }

   @Override
   public void onImageData(byte[] source) {
      byte[] extraBlock = null;
      if(this.active) {
         int primarySize = this.primaryBlocks * 512;
         // With primaryBlocks 128 the image is the first 65536 bytes, and whatever follows is read
         // as the extra block of secondaryBlocks * 512 bytes; a buffer shorter than the image is
         // dropped.
         if(primarySize <= source.length) {
            byte[] imageData = new byte[primarySize];
            System.arraycopy(source, 0, imageData, 0, primarySize);
            if(source.length > primarySize) {
               int extraSize = this.secondaryBlocks * 512;
               extraBlock = new byte[extraSize];
               System.arraycopy(source, primarySize, extraBlock, 0, extraSize);
            }

            FrameState buf = null;
            if(this.filter != null) {
               imageData = this.filter.reverseChunks(imageData);
            }

            // The renderer runs only outside mode 7 or when the settings allow extension, and only
            // for a non-zero header.primary; a null result from it drops the frame.
            if(this.index != 7 || ((UsbScanSettings)this.config).canExtend()) {
               if(this.renderer != null) {
                  if(this.header.primary != 0) {
                     // Uses the direction from the request that produced this frame: positive maps
                     // to 2, negative to 1 and zero to 0.
                     int steering = this.prevDirection > 0?2:(this.prevDirection < 0?1:0);
                     imageData = this.renderer.process(imageData, steering, this.zoomIndex);
                  }

                  if(imageData == null) {
                     return;
                  }
               }
            }

            if(this.index == 7) {
               TrackPlayer.instance.setPlaying(true);
            } else {
               TrackPlayer.instance.setPlaying(false);
            }

            // Modes 0 and 1 must arrive without an extra block and yield a plain FrameState; modes
            // 5, 6 and 7 need the extra block and build their state from it; any other mode is
            // dropped.
            if(this.index != 0 && this.index != 1) {
               if(extraBlock == null) {
                  return;
               }

               if(5 == this.index) {
                  buf = this.processSigned(extraBlock, imageData);
               } else if(6 == this.index) {
                  buf = this.processUnsigned(extraBlock, imageData);
               } else if(7 == this.index) {
                  buf = this.processRaw(extraBlock);
               } else {
                  assert false;

                  return;
               }
            } else {
               if(extraBlock != null) {
                  return;
               }

               buf = new FrameState();
            }

            StoredRecord record = buf;
            // Each record keeps its own settings copy when duplicate() returns one, and otherwise
            // shares the live config.
            SonarParams frameSettings = ((ScanSettings)this.config).duplicate();
            if(frameSettings == null) {
               frameSettings = this.config;
            }

            record.timestamp = new Date();
            record.state = frameSettings;
            record.mode = this.zoomIndex;
            record.level = this.gainLevel;
            buf.frameWidth = this.header.size;
            buf.valid = this.isEnabled();
            buf.frameHeight = this.getRange();
            buf.frameCount = this.frameCount;
            SonarParams.Parameters bp = frameSettings.params;
            // The image is processed only when its length equals size * period, for example 128 *
            // 512 = 65536; otherwise the record is built but never sent.
            if(bp.size > 0 && bp.period > 0 && bp.size * bp.period == imageData.length) {
               ImageProcessor enhancer = ImageProcessor.getInstance();
               enhancer.setStage(buf.frameCount);
               enhancer.selectPreset(this.getDelay());
               record.data = enhancer.processFrame(imageData, bp.size, bp.period);
               // Mode 1 reduces the frame to the line at lineIndex, and a null result drops it.
               if(this.index == 1) {
                  record = Frame.fromSource(record, this.lineIndex);
                  if(record == null) {
                     return;
                  }

                  if(this.deviceManager != null && this.active) {
                     this.deviceManager.notifyUpdate(record);
                     return;
                  }

                  return;
               }

               // Listeners are notified only if streaming is still active at this point.
               if(this.deviceManager != null && this.active) {
                  this.deviceManager.notifyUpdate(record);
                  return;
               }
            }

         }
      }
   }

   @Override
   public void setBandGain(int band, int value) {
      super.setBandGain(band, value);
      float[] curve = new float[128];
      int filled = 0;

      // interpolate 18 steps between each pair of gradient stops
      for(int k = 0; k < 7; ++k) {
         float start = this.eq.gains[k];
         // Example: gains 0 and 36 give step 2 and values 0, 2, ..., 34, so each segment stops one
         // step short of the next stop. Seven segments fill 126 entries, and the loop below sets
         // the last two to gains[7].
         float step = (this.eq.gains[k + 1] - start) / 18.0F;
         for(int i = 0; i < 18; ++i) {
            float c = (float)i * step + start;
            if(c > 255.0F) {
               c = 255.0F;
            } else if(c < 0.0F) {
               c = 0.0F;
            }

            curve[filled++] = c;
         }
      }

      for(; filled < 128; ++filled) {
         curve[filled] = this.eq.gains[7];
      }

      float[] copy = new float[128];

      // two passes of a three-point moving average
      for(int pass = 0; pass < 2; ++pass) {
         for(int pos = 0; pos < 128; ++pos) {
            // Averaging reads from the copy so each pass sees the previous pass's values; entries
            // 0 and 127 are never averaged.
            copy[pos] = curve[pos];
         }

         for(int pos = 1; pos < 127; ++pos) {
            float c = copy[pos - 1];
            c += copy[pos];
            c += copy[pos + 1];
            curve[pos] = c / 3.0F;
         }
      }

      for(int k = 0; k < 128; ++k) {
         // Values above 127 keep their low 8 bits, so 200 is stored as the byte -56.
         this.curveTable[k] = (byte)((int)curve[k] & 255);
      }

   }

   @Override
   public void setEnabled(boolean enable) {
      super.setEnabled(enable);
   }

   @Override
   public void decreaseLevel() {
      // The level stops at 30 going down (and at 105 in increaseLevel()); setLevel() is still
      // called, so config receives the value either way.
      if(this.gainLevel > 30) {
         --this.gainLevel;
      }

      this.setLevel(this.gainLevel);
   }

   @Override
   public void onStatus(byte[] data) {
      byte cmd = 0;
      if(data != null) {
         // Only packets that start with 90, -91 carry a command in byte 2; any other packet leaves
         // cmd at 0 and only triggers the notification.
         if(data[0] == 90 && data[1] == -91) {
            cmd = data[2];
         }

         // A start report that follows a device-side stop is ignored once and clears pendingStop;
         // a stop report ends streaming and sets pendingStop. setSending() calls back here with
         // null, which only notifies.
         if(cmd == 1 && !this.active) {
            if(this.pendingStop) {
               this.pendingStop = false;
            } else {
               this.setSending(true);
            }
         } else if(cmd == 2 && this.active) {
            this.pendingStop = true;
            this.setSending(false);
         }
      }

      if(this.deviceManager != null) {
         this.deviceManager.notifyLive(this.active);
      }

   }

   @Override
   public void decreaseZoom() {
      this.setMode(this.zoomIndex - 1);
   }

   @Override
   public void increaseLevel() {
      if(this.gainLevel < 105) {
         ++this.gainLevel;
      }

      this.setLevel(this.gainLevel);
   }

   @Override
   public void increaseZoom() {
      this.setMode(this.zoomIndex + 1);
   }

   @Override
   public void setLevel(int value) {
      // Values outside 30..105 leave gainLevel unchanged but are still passed on to config.
      if(value >= 30 && value <= 105) {
         this.gainLevel = value;
      }

      this.config.setGain(value);
   }

   @Override
   public void setMode(int index) {
      // An out-of-range index is ignored, so decreaseZoom() and increaseZoom() stop at the ends of the limits
      // array.
      if(index >= 0 && index <= this.config.params.limits.length - 1) {
         this.zoomIndex = index;
         this.config.setZoom(index);
      }

   }

   @Override
   public boolean isLive() {
      return this.active;
   }

   @Override
   public int getBrightness() {
      return this.gainLevel;
   }

   @Override
   public int getMode() {
      return this.zoomIndex;
   }
}
