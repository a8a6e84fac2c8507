/*
 * Renders stored sonar frames into ARGB bitmaps through one RenderScript kernel shared by every
 * pipeline. getInstance keeps one renderer per version string. setSourceSize must fix the output
 * size before the first render, because render() builds and caches one pipeline per code and mode
 * from that size and the record's parameters. Each render copies the record's bytes into the
 * pipeline's frame allocation, rebinds its inputs on the shared script and waits for the render
 * task. getScale reports the current pipeline's scale per source pixel.
 */
package app.device;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpectrogramRenderer
{
  public static Map<String, SpectrogramRenderer> renderers;
  
  public static RenderScript renderScript;
  
  /**
   * Both statics must be set before the first pipeline is built. Every pipeline shares this one
   * script, so its bound inputs change with each render.
   */
  public static ImageScript sharedScript;
  
  
  
  /**
   * Pipelines are keyed by code, underscore and mode, for example "WAP_1".
   */
  public Map<String, ScriptPipeline> states;
  
  public int sourceWidth;
  
  public int sourceHeight;
  
  public int outWidth;
  
  public int outHeight;
  
  public float scale;
  
  public ScriptPipeline currentState;
  
  public Map<String, Bitmap> bitmaps;
  
  public int fitToWidth;
  
  
  
  public SpectrogramRenderer()
  {
    states = new HashMap<String, ScriptPipeline>();
    bitmaps = new HashMap<String, Bitmap>();
  }
  
  
  
  static
  {
    renderers = new HashMap<String, SpectrogramRenderer>();
  }
  
  
  
  /**
   * Builds the pipeline for this record's code and mode on first use, then copies record.data into
   * it and runs the render task; a pipeline whose build failed is not cached, other failures inside
   * the try blocks are swallowed and the last output bitmap is returned.
   */
  public Bitmap render(StoredRecord record)
  {
    SonarParams parameters;
    int zoomIndex;
    String stateKey;
    ScriptPipeline state;
    double scaleY;
    double scaleX2;
    RenderScript renderScript;
    ImageScript script;
    SonarParams.Parameters modeParams;
    double radius;
    double fanAngle;
    double sampleRate;
    int lineCount;
    int sampleCount;
    int outputWidth;
    int outputHeight;
    int[] grayTable;
    int limit;
    boolean built;
    
    parameters = record.state;
    zoomIndex = record.mode;
    stateKey = parameters.getCode() + "_" + zoomIndex;
    state = states.get(stateKey);
    if(state == null) {
      state = new ScriptPipeline();
      built = true;
      renderScript = SpectrogramRenderer.renderScript;
      script = SpectrogramRenderer.sharedScript;
      state.renderScript = renderScript;
      state.script = script;
      modeParams = parameters.getParams(zoomIndex);
      radius = modeParams.scale;
      fanAngle = modeParams.offset;
      // Per-mode rate: the WSP settings in mode 3 give 50,000,000 / 25 = 2,000,000.
      sampleRate = modeParams.sampleRate / modeParams.divisors[zoomIndex];
      lineCount = modeParams.size;
      sampleCount = modeParams.period;
      outputWidth = outWidth;
      outputHeight = outHeight;
      limit = modeParams.windows[zoomIndex];
      grayTable = modeParams.table;
      // These checks run only with assertions enabled. Among other things, outputWidth must be
      // even and the window must fit within the samples per line.
      assert fanAngle > 0.0D;
      assert sampleRate > 0.0D;
      assert lineCount > 0;
      assert sampleCount > 0;
      assert outputWidth > 0;
      assert outputWidth % 2 == 0;
      assert outputHeight > 0;
      assert limit > 0;
      assert limit <= sampleCount;
      state.probeRadius = radius;
      state.fanAngle = fanAngle;
      state.samplingRate = sampleRate;
      state.lineCount = lineCount;
      state.sampleCount = sampleCount;
      state.outputWidth = outputWidth;
      state.outputHeight = outputHeight;
      state.windowLength = limit;
      synchronized(state.script) {
        state.script.setVar(0, state.outputWidth);
      }
      synchronized(state.script) {
        state.script.setVar(1, state.outputHeight);
      }
      // At 10,000,000 this depth per sample is 0.078, so a 512-sample window spans 39.936.
      state.scaleY = (780000.0D / state.samplingRate);
      scaleY = state.scaleY;
      scaleX2 = scaleY * limit;
      // The depth is lengthened by the sag of the fan edge: (1 - cos(half angle)) times the
      // radius, or, for a negative radius, times the radius magnitude minus the depth.
      if(state.probeRadius < 0.0D) {
        scaleX2 += (-state.probeRadius - scaleX2) * (1.0D - Math.cos(state.fanAngle / 2.0D));
      }
      else scaleX2 += (state.probeRadius * (1.0D - Math.cos(state.fanAngle / 2.0D)));
      scaleY = state.outputHeight;
      // scaleX is depth units per output pixel, chosen so the whole depth fits outputHeight; later
      // steps use it for both axes.
      state.scaleX = (scaleX2 / scaleY);
      if(this.fitToWidth == 1) {
        // widen the scale so the widest arc of the fan (the deepest one; the skin one when concave) fits the output width
        scaleX2 = 2.0D * ((radius < 0.0D ? -radius : radius + state.scaleY * limit) * Math.sin(fanAngle / 2.0D));
        // Only widens, never narrows: the arc width replaces the scale only when it exceeds what
        // the current scale covers across the output width.
        if(scaleX2 > state.scaleX * state.outputWidth) {
          state.scaleX = (scaleX2 / state.outputWidth);
        }
      }
      // The fan is centred horizontally, for example 369.5 for width 740. For a positive radius
      // the apex sits R cos(half angle) / scaleX pixels above the top edge; a negative radius puts
      // the origin |R| / scaleX pixels below it.
      state.origin.offsetX = ((state.outputWidth - 1) / 2.0D);
      state.origin.offsetY = -(state.probeRadius * Math.cos(state.fanAngle / 2.0D)) / state.scaleX;
      if(state.probeRadius < 0.0D) {
        state.origin.offsetY = -state.probeRadius / state.scaleX;
      }
      try {
        // Bitmaps are recreated only when missing or of another size.
        if(state.outputBitmap == null) {
          state.outputBitmap = Bitmap.createBitmap(state.outputWidth, state.outputHeight, Bitmap.Config.ARGB_8888);
          state.outputAllocation = Allocation.createFromBitmap(state.renderScript, state.outputBitmap);
          state.previewBitmap = Bitmap.createBitmap(state.outputWidth, state.outputHeight, Bitmap.Config.ARGB_8888);
          Allocation.createFromBitmap(state.renderScript, state.previewBitmap);
        }
        else {
          if(state.outputBitmap.getWidth() != state.outputWidth || state.outputBitmap.getHeight() != state.outputHeight) {
            state.outputBitmap = Bitmap.createBitmap(state.outputWidth, state.outputHeight, Bitmap.Config.ARGB_8888);
            state.outputAllocation = Allocation.createFromBitmap(state.renderScript, state.outputBitmap);
            state.previewBitmap = Bitmap.createBitmap(state.outputWidth, state.outputHeight, Bitmap.Config.ARGB_8888);
            Allocation.createFromBitmap(state.renderScript, state.previewBitmap);
          }
        }
        // One byte per sample, lineCount * sampleCount in all, bound to slot 4; render() later
        // copies exactly that many bytes from the record.
        state.frameAllocation = Allocation.createSized(state.renderScript, Element.U8(state.renderScript), state.lineCount * state.sampleCount);
        ImageScript imageScript = state.script;
        if(state.frameAllocation != null) {
          imageScript.bindAllocation(state.frameAllocation, 4);
        }
        else
          imageScript.bindAllocation(null, 4);
        // The gray table must hold at least 256 ints; it is bound to slot 5.
        state.grayTableAllocation = Allocation.createSized(state.renderScript, Element.U32(state.renderScript), 256);
        state.grayTableAllocation.copy1DRangeFrom(0, 256, grayTable);
        imageScript = state.script;
        if(state.grayTableAllocation != null) {
          imageScript.bindAllocation(state.grayTableAllocation, 5);
        }
        else
          imageScript.bindAllocation(null, 5);
        state.baseAllocation = PositionTable.createAllocation(state.renderScript, state.outputWidth, state.outputHeight);
        state.currentTask = state.new ProcessTask();
        // get() blocks until the process task ends, so setup finishes before the first frame
        // renders; any exception marks the build as failed.
        state.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(0) });
        state.currentTask.get();
      }
      catch(Exception e)
      {
        e.printStackTrace();
        built = false;
      }
      // The four direction allocations and the shiftTask pass exist only for broadcast settings.
      if(parameters.isBroadcast()) {
        try {
          state.leftAllocation = PositionTable.createAllocation(state.renderScript, state.outputWidth, state.outputHeight);
          state.rightAllocation = PositionTable.createAllocation(state.renderScript, state.outputWidth, state.outputHeight);
          state.farLeftAllocation = PositionTable.createAllocation(state.renderScript, state.outputWidth, state.outputHeight);
          state.farRightAllocation = PositionTable.createAllocation(state.renderScript, state.outputWidth, state.outputHeight);
          AsyncTask shiftTask = state.new ShiftTask();
          shiftTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(0) });
          shiftTask.get();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      // A pipeline whose setup failed is not cached, so the next record builds it again.
      if(built)
        states.put(stateKey, state);
      String keyPrefix = parameters.getCode() + "_";
      // with more than four cached pipelines, drop those of other codes
      if(states.size() > 4) {
        // Only entries of other codes are removed, so pipelines for several modes of one code can
        // keep the count above four.
        for(Iterator<Map.Entry<String, ScriptPipeline>> iterator = states.entrySet().iterator(); iterator.hasNext(); ) {
          Map.Entry<String, ScriptPipeline> entry = iterator.next();
          String key = entry.getKey();
          if(!key.startsWith(keyPrefix)) {
            iterator.remove();
          }
        }
      }
    }
    // A pipeline whose build failed is still used for this record, even though it was not cached.
    currentState = state;
    byte[] data = record.data;
    try {
      // Any failure in this block is swallowed, and the bitmap is returned with whatever the last
      // successful render left in it.
      state.frameAllocation.copy1DRangeFrom(0, state.lineCount * state.sampleCount, data);
      ImageScript imageScript = state.script;
      if(state.frameAllocation != null) {
        imageScript.bindAllocation(state.frameAllocation, 4);
      }
      else
        imageScript.bindAllocation(null, 4);
      // the gray table too: the script is shared with the pipelines of other probes
      imageScript.bindAllocation(state.grayTableAllocation, 5);
      // Line and sample counts are set on every render because another pipeline may have changed
      // them on the shared script.
      synchronized(state.script) {
        state.script.setVar(2, state.lineCount);
      }
      synchronized(state.script) {
        state.script.setVar(3, state.sampleCount);
      }
      AsyncTask renderTask = state.new RenderTask();
      renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(0) });
      // render() returns only after the task has ended.
      renderTask.get();
    }
    catch(Exception e)
    {
    }
    return state.outputBitmap;
  }
  
  
  
  public static SpectrogramRenderer getInstance(String version)
  {
    SpectrogramRenderer renderer;
    // With more than four renderers, every one except the requested version is cleared and
    // removed, so the map shrinks to at most this version before it is looked up or created.
    if(renderers.size() > 4) {
      for(Iterator<String> iterator = renderers.keySet().iterator(); iterator.hasNext(); ) {
        String key = iterator.next();
        if(!key.equals(version)) {
          renderer = renderers.get(key);
          renderer.currentState = null;
          renderer.states.clear();
          iterator.remove();
        }
      }
    }
    SpectrogramRenderer instance = renderers.get(version);
    if(instance == null) {
      instance = new SpectrogramRenderer();
      renderers.put(version, instance);
    }
    return instance;
  }
  
  
  
  public boolean setSourceSize(int w, int h)
  {
    // Only the first valid size takes effect. Later calls return true without changing anything,
    // and non-positive sizes return false.
    if(sourceWidth > 0 && sourceHeight > 0) {
      return true;
    }
    if(w <= 0 || h <= 0) {
      return false;
    }
    sourceWidth = w;
    sourceHeight = h;
    // limit the output to about 307200 pixels, keeping the aspect ratio
    if(w * h <= 307200.0F) {
      outWidth = w;
      outHeight = h;
      // The integer division outHeight / h is 1 here, so scale becomes 1.0.
      scale = (outHeight / h);
    }
    else {
      // Both sides shrink by one factor so the area falls to about 307200. For 1280 by 720 the
      // ratio is sqrt(3), about 1.732, giving outHeight 416, outWidth 739 and scale 720 / 416 =
      // 1.73.
      float ratio = (float)Math.sqrt((float)w * h / 307200.0F);
      double heightScaled = sourceHeight / ratio;
      outHeight = ((int)(heightScaled + 0.5D));
      double widthScaled = sourceWidth / ratio;
      outWidth = ((int)(widthScaled + 0.5D));
      scale = ((float)sourceHeight / outHeight);
    }
    // Rounds the width up to even, 739 to 740, as render() asserts.
    outWidth = ((outWidth + 1) / 2 * 2);
    fitToWidth = 1;
    
    return true;
  }
  
  
  
  public float getScale()
  {
    if(currentState != null) {
      // Dividing the per-output-pixel scale by the source-to-output ratio gives the scale per
      // source pixel; before any render this returns 0.2.
      return (float)currentState.scaleX / scale;
    }
    return 0.2F;
  }
  
  
  
  /**
   * Serializable pair of offsets, both zero on creation.
   */
  public static class Offset implements Serializable
  {
    public float dx;
    public float dy;
   
    public Offset()
    {
      dx = 0.0F;
      dy = 0.0F;
    }
  }
  
}
