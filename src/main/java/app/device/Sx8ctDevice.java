/*
 * Builds a paired device for model names starting with "SX-8CT ". createTask wraps the main
 * device's pipeline in a mode-aware processor, and copy rebuilds the device from its description
 * before restoring the channel modes.
 */
package app.device;

public class Sx8ctDevice extends ChannelScanner {
   public Sx8ctDevice(String model) {
      super(model);
      if (model.startsWith("SX-8CT ")) {
         this.setCode("WXP");
         int spaceIndex = this.description.indexOf(" ");
         String primaryModel = model.substring(0, spaceIndex) + "A" + model.substring(spaceIndex);
         // Drops the three characters before the space and inserts "1CB": "SX-8CT X" gives "SX-1CB
         // X", while the primary becomes "SX-8CTA X".
         String secondaryModel = model.substring(0, spaceIndex - 3) + "1CB" + model.substring(spaceIndex);
         this.primary = new CtaProfile2(primaryModel);
         this.secondary = new DeviceB(secondaryModel);
         this.setChannelMode(0);
      }

   }

   @Override
   public ProfileBase createTask() {
      ModeAwareProcessor processor = new ModeAwareProcessor();
      // The cast requires mainDevice.createTask to return an ImagePipeline; its scanner, filter,
      // flag, history and delay are copied across.
      ImagePipeline source = (ImagePipeline)this.mainDevice.createTask();
      processor.scanner = source.scanner;
      processor.filter = source.filter;
      processor.flagEnabled = source.flagEnabled;
      processor.historyState = source.historyState;
      processor.delay = source.getDelay();
      processor.device = this;
      processor.setCapacity(this.mainDevice.params.size / 2);
      return processor;
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   @Override
   public boolean isWide() {
      return true;
   }

   @Override
   public ScanSettings copy() {
      ChannelScanner duplicate = new Sx8ctDevice(this.description);
      duplicate.channelMode = this.channelMode;
      ((CtaProfile2)duplicate.primary).applyMode(((CtaProfile2)this.primary).channelMode);
      duplicate.setChannelMode(this.channelMode);
      return duplicate;
   }
}
