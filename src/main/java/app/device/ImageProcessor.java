/*
 * Enhances frames of one byte per pixel with a RenderScript script. processFrame copies the active
 * stage's preset into working fields, starts a CurveTask on the thread pool and waits for it. The
 * task builds a process-wide kernel palette once and sizes every allocation to the frame through
 * ensureAllocations. It rebuilds a sigmoid lookup curve when its parameters change, then runs
 * blurs and script kernels that read allocations bound to numbered script slots just before them.
 * All state lives in the singleton's fields, and script and renderScript must be assigned before
 * the first frame with a nonzero stage.
 */
package app.device;

import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;

public class ImageProcessor {
	
	/**
	 * One stage's parameters. processFrame copies gammaValue into gamma, radiusValue into radius,
	 * weightValue into edgeWeight and weightBase into contrastWeight, and the rest into fields of
	 * the same name.
	 */
	public class CurvePreset {
		public int maxScale = 0;
		public float curveCenter = 0.0f;
		public float curveSlope = 0.0f;
		public int family = 0;
		public float gammaValue = 0.0f;
		public float radiusValue = 0.0f;
		public float weightValue = 0.0f;
		public float weightBase = 0.0f;
	}
	
	/**
	 * Processes one frame: source must hold at least rows × columns bytes, and output receives the
	 * same count. Allocations take rows as their X extent and columns as Y, so the copies in and
	 * out pass rows before columns.
	 */
	public class CurveTask extends AsyncTask<Integer, Void, Integer> {
		public int columns;
		public int rows;
		public byte[] source;
		public byte[] output;
		
		@Override
		public Integer doInBackground(Integer... params) {
			ImageProcessor imageProcessor = ImageProcessor.this;
			
			// rebuild the kernel palette when it is missing or has another size
			if ((imageProcessor.paletteSize != 7 || imageProcessor.paletteAllocation == null)) {
				imageProcessor.paletteSize = 7;
				synchronized (imageProcessor.script) {
					imageProcessor.script.setVar(4, 7);
				}
				imageProcessor.paletteAllocation = Allocation.createTyped(imageProcessor.renderScript,
						Type.createX(imageProcessor.renderScript, Element.I32(imageProcessor.renderScript),
								imageProcessor.paletteSize * 256 * imageProcessor.paletteSize * 3));
				
				KernelTable kernelTable;
				// The kernel table is created once per process under the class lock, so concurrent
				// tasks share one filled table; each of the three variants is prepared before its
				// 256 kernels are built.
				synchronized (KernelTable.class) {
					if (KernelTable.instance == null) {
						KernelTable table = new KernelTable();
						KernelTable.instance = table;
						if (table.kernels == null) {
							table.kernels = new int[37632];
							table.slotWeights = new int[768];
							// fill the 16 x 16 kernels of each of the three variants
							for (int variant = 0; variant < 3; variant++) {
								table.prepareVariant(variant);
								for (int row = 0; row < 16; row++) {
									for (int col = 0; col < 16; col++) {
										table.buildKernel(row, col, variant);
									}
								}
							}
						}
					}
					assert (null != KernelTable.instance);
					kernelTable = KernelTable.instance;
				}
				
				// 7 × 7 × 16 × 16 × 3 is again 37632, so the whole table is copied in before the
				// palette is bound to slot 3.
				imageProcessor.paletteAllocation.copy1DRangeFrom(0,
						imageProcessor.paletteSize * imageProcessor.paletteSize * 16 * 16 * 3, kernelTable.kernels);
				imageProcessor.script.bindAllocation(imageProcessor.paletteAllocation, 3);
			}
			
			// ensureAllocations takes columns as width and rows as height; it must run before any
			// copy, since on the first frame no allocation exists yet.
			final boolean sizeChanged = ensureAllocations(imageProcessor, columns, rows);
			
			// a frame that needed new allocations is processed too, into the new allocations
			{
				// The curve is rebuilt when the curve center or slope moved, or into new allocations; the
				// cached values start at -1 so the first processed frame always builds it.
				if (sizeChanged || imageProcessor.curveCenter != imageProcessor.cachedCenter || imageProcessor.curveSlope != imageProcessor.cachedSlope) {
					imageProcessor.cachedCenter = imageProcessor.curveCenter;
					imageProcessor.cachedSlope = imageProcessor.curveSlope;
					
					final float centerLocal = imageProcessor.cachedCenter;
					final float slopeLocal = imageProcessor.cachedSlope;
					
					// Samples x = i / 135 for i in 0..135, maps each through 1 / (1 +
					// e^(−4·slope·(x − center))) and rescales so the first entry is 0 and the last
					// is 1. With the default center 0.2 and slope 1.5, x = 0 gives 0.2315, x = 1
					// gives 0.9918, and x = 0.2 gives 0.5, rescaled to (0.5 − 0.2315) / 0.7603 ≈
					// 0.353.
					final int LUT_LEN = 136;
					double[] curve = new double[LUT_LEN];
					double step = 1.0 / (LUT_LEN - 1);
					
					curve[0] = 0.0;
					curve[LUT_LEN - 1] = 1.0;
					for (int i = 1; i < LUT_LEN - 1; i++)
						curve[i] = 0.0 + i * step;
					for (int i = 0; i < LUT_LEN; i++)
						curve[i] = 0.0 + 1.0 / (1.0 + Math.exp(-slopeLocal * 4.0 * (curve[i] - centerLocal)));
					double minVal = curve[0];
					double maxVal = curve[LUT_LEN - 1];
					for (int i = 0; i < LUT_LEN; i++)
						curve[i] = 0.0 + (1.0 - 0.0) * (curve[i] - minVal) / (maxVal - minVal);
					
					int[] lutIndices = new int[LUT_LEN];
					int[] lutIntensity = new int[LUT_LEN];
					for (int i = 0; i < LUT_LEN; i++) {
						// Indices round the curve to 0..15 and intensities to 0..256; the 0.353
						// above gives index 5 and intensity 90.
						lutIndices[i] = (int) (curve[i] * 15.0 + 0.5);
						lutIntensity[i] = (int) (curve[i] * 256.0 + 0.5);
					}
					
					// Only the first 136 entries of each lookup allocation are written; the script
					// reads them through slots 26 and 27, bound further down.
					imageProcessor.curveIndexLut.copy1DRangeFrom(0, LUT_LEN, lutIndices);
					imageProcessor.curveValueLut.copy1DRangeFrom(0, LUT_LEN, lutIntensity);
				}
				
				// The frame is uploaded before the conversion and the three blurs below, which all
				// read inputImage.
				imageProcessor.inputImage.copy2DRangeFrom(0, 0, rows, columns, source);
				
				// integer bands from the input and from three blurred copies of it
				imageProcessor.script.convertToInt(imageProcessor.inputImage,
						imageProcessor.inputInts);
				
				// Each blur writes into the shared blurBuffer, so its conversion into an integer
				// band must follow before the next blur overwrites it; all three radii lie inside
				// blur's 1 to 25 clamp.
				blur(imageProcessor.inputImage, imageProcessor.blurBuffer, 4.515f);
				imageProcessor.script.convertToInt(imageProcessor.blurBuffer,
						imageProcessor.blurSmall);
				
				blur(imageProcessor.inputImage, imageProcessor.blurBuffer, 12.495f);
				imageProcessor.script.convertToInt(imageProcessor.blurBuffer,
						imageProcessor.blurMedium);
				
				blur(imageProcessor.inputImage, imageProcessor.blurBuffer, 20.66f);
				imageProcessor.script.convertToInt(imageProcessor.blurBuffer,
						imageProcessor.blurLarge);
				
				// Each band is bound to a fixed script slot before the kernels that read it; the
				// slot numbers have to match the script, and a null field binds an empty slot.
				if (null == imageProcessor.inputInts)
					imageProcessor.script.bindAllocation(null, 8);
				else
					imageProcessor.script.bindAllocation(imageProcessor.inputInts,
							8);
				
				if (null == imageProcessor.blurSmall)
					imageProcessor.script.bindAllocation(null, 9);
				else
					imageProcessor.script.bindAllocation(imageProcessor.blurSmall,
							9);
				
				if (null == imageProcessor.blurMedium)
					imageProcessor.script.bindAllocation(null, 10);
				else
					imageProcessor.script.bindAllocation(imageProcessor.blurMedium,
							10);
				
				if (null == imageProcessor.blurLarge)
					imageProcessor.script.bindAllocation(null, 11);
				else
					imageProcessor.script.bindAllocation(imageProcessor.blurLarge,
							11);
				
				// The tensor and smoothed bands use the quarter type and the half bands the half
				// type; for a 640 × 480 frame, full size is 480 × 640, half is 240 × 320 and
				// quarter is 120 × 320 as X × Y.
				if (null == imageProcessor.tensorXX)
					imageProcessor.script.bindAllocation(null, 14);
				else
					imageProcessor.script.bindAllocation(imageProcessor.tensorXX,
							14);
				if (null == imageProcessor.tensorXY)
					imageProcessor.script.bindAllocation(null, 15);
				else
					imageProcessor.script.bindAllocation(imageProcessor.tensorXY,
							15);
				if (null == imageProcessor.tensorYY)
					imageProcessor.script.bindAllocation(null, 16);
				else
					imageProcessor.script.bindAllocation(imageProcessor.tensorYY,
							16);
				if (null == imageProcessor.smoothXX)
					imageProcessor.script.bindAllocation(null, 17);
				else
					imageProcessor.script.bindAllocation(imageProcessor.smoothXX,
							17);
				if (null == imageProcessor.smoothXY)
					imageProcessor.script.bindAllocation(null, 18);
				else
					imageProcessor.script.bindAllocation(imageProcessor.smoothXY,
							18);
				if (null == imageProcessor.smoothYY)
					imageProcessor.script.bindAllocation(null, 19);
				else
					imageProcessor.script.bindAllocation(imageProcessor.smoothYY,
							19);
				if (null == imageProcessor.halfXX)
					imageProcessor.script.bindAllocation(null, 23);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfXX,
							23);
				if (null == imageProcessor.halfXY)
					imageProcessor.script.bindAllocation(null, 24);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfXY,
							24);
				if (null == imageProcessor.halfYY)
					imageProcessor.script.bindAllocation(null, 25);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfYY,
							25);
				if (null == imageProcessor.halfInput)
					imageProcessor.script.bindAllocation(null, 12);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfInput,
							12);
				if (null == imageProcessor.halfBlur)
					imageProcessor.script.bindAllocation(null, 13);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfBlur,
							13);
				
				synchronized (imageProcessor.script) {
					// Script variables are set under the script's lock, as everywhere in this
					// class; variable 42 gets 2 before the band setup that follows.
					imageProcessor.script.setVar(42, 2);
				}
				
				// The setup call precedes the halving, tensor and smoothing passes, each of which
				// takes the same allocation as input and output.
				imageProcessor.script.invokeBandSetup();
				imageProcessor.script.halveInput(imageProcessor.halfInput,
						imageProcessor.halfInput);
				imageProcessor.script.halveBlur(imageProcessor.halfBlur,
						imageProcessor.halfBlur);
				imageProcessor.script.buildTensor(imageProcessor.tensorXX,
						imageProcessor.tensorXX);
				imageProcessor.script.smoothTensor(imageProcessor.smoothXX,
						imageProcessor.smoothXX);
				
				// Each setup call has to come before its enlargeTensor pass because it prepares the
				// state that pass reads.
				imageProcessor.script.invokeXXSetup();
				imageProcessor.script.enlargeTensor(imageProcessor.smoothXX,
						imageProcessor.smoothXX);
				imageProcessor.script.invokeXYSetup();
				imageProcessor.script.enlargeTensor(imageProcessor.smoothXY,
						imageProcessor.smoothXY);
				imageProcessor.script.invokeYYSetup();
				imageProcessor.script.enlargeTensor(imageProcessor.smoothYY,
						imageProcessor.smoothYY);
				
				synchronized (imageProcessor.script) {
					// maxScale is 15 for the default preset and 5 for presets 1 and 2, and is set
					// before the blend map is built.
					imageProcessor.script.setVar(6, imageProcessor.maxScale);
				}
				
				if (null == imageProcessor.curveIndexLut)
					imageProcessor.script.bindAllocation(null, 26);
				else
					imageProcessor.script.bindAllocation(imageProcessor.curveIndexLut,
							26);
				if (null == imageProcessor.curveValueLut)
					imageProcessor.script.bindAllocation(null, 27);
				else
					imageProcessor.script.bindAllocation(imageProcessor.curveValueLut,
							27);
				if (null == imageProcessor.blendWeights)
					imageProcessor.script.bindAllocation(null, 28);
				else
					imageProcessor.script.bindAllocation(imageProcessor.blendWeights,
							28);
				if (null == imageProcessor.halfAngles)
					imageProcessor.script.bindAllocation(null, 29);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfAngles,
							29);
				if (null == imageProcessor.halfScales)
					imageProcessor.script.bindAllocation(null, 32);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfScales,
							32);
				if (null == imageProcessor.halfBlend)
					imageProcessor.script.bindAllocation(null, 33);
				else
					imageProcessor.script.bindAllocation(imageProcessor.halfBlend,
							33);
				
				// The smoothing, sharpening and tone steps below consume blendWeights and the bands bound above,
				// so this order must be kept.
				imageProcessor.script.buildBlendMap(imageProcessor.halfXX,
						imageProcessor.halfAngles);
				imageProcessor.script.invokeBlendSetup();
				imageProcessor.script.finishStage(imageProcessor.blendWeights,
						imageProcessor.blendWeights);
				
				// The three helpers run in this order because sharpening reads smoothed, which
				// smoothing fills, and tone reads sharpened.
				applySmoothing(ImageProcessor.this);
				
				applySharpening(ImageProcessor.this);
				
				applyToneParams(ImageProcessor.this);
				
				// The tone result is narrowed to bytes into blurBuffer, no longer needed by the
				// blurs, and copied out with the same extents as the upload.
				imageProcessor.script.convertToByte(imageProcessor.toneResult,
						imageProcessor.blurBuffer);
				
				imageProcessor.blurBuffer.copy2DRangeTo(0, 0, rows, columns, output);
			}
			// processFrame waits on this value but ignores it.
			return 0;
		}
	}
	
	/**
	 * Every kernel, setup call and variable goes through this script; setVar calls lock on it.
	 */
	public EnhancementScript script;
	/**
	 * Context for every allocation and for the blur intrinsic; null until assigned.
	 */
	public RenderScript renderScript = null;
	
	/**
	 * Singleton for the process, created by getInstance.
	 */
	public static ImageProcessor instance = null;
	
	/**
	 * Four entries; stage k in 1..4 reads presets[k − 1].
	 */
	public CurvePreset[] presets = new CurvePreset[4];
	/**
	 * Last value passed to applyPreset; selectPreset compares with it to skip redundant rebuilds.
	 */
	public int presetIndex;
	
	/**
	 * Working copy of the active preset, overwritten by processFrame on each frame before the task
	 * starts.
	 */
	public int maxScale;
	public float curveCenter;
	public float curveSlope;
	public int family;
	public float gamma;
	public float radius;
	public double edgeWeight;
	public double contrastWeight;
	
	/**
	 * Clamped to 0..4; 0 makes processFrame return its input.
	 */
	public int stage;
	
	/**
	 * Frame size the allocations were last created for.
	 */
	public int width;
	public int height;
	
	/**
	 * Last center and slope the lookup curve was built from.
	 */
	public float cachedCenter = -1.0f;
	public float cachedSlope = -1.0f;
	
	/**
	 * Full-size one-byte buffers; blurBuffer is scratch shared by every blur and by the final
	 * output.
	 */
	public Allocation inputImage;
	public Allocation blurBuffer;
	/**
	 * Full-size integer bands of the input and of its three blurs.
	 */
	public Allocation inputInts;
	public Allocation blurSmall;
	public Allocation blurMedium;
	public Allocation blurLarge;
	public Allocation halfInput;
	public Allocation halfBlur;
	public Allocation tensorXX;
	public Allocation tensorXY;
	public Allocation tensorYY;
	public Allocation smoothXX;
	public Allocation smoothXY;
	public Allocation smoothYY;
	public Allocation halfXX;
	public Allocation halfXY;
	public Allocation halfYY;
	public Allocation curveIndexLut;
	public Allocation curveValueLut;
	public Allocation blendWeights;
	public Allocation halfAngles;
	public Allocation halfScales;
	public Allocation halfBlend;
	public Allocation smoothed;
	public Allocation halfSmoothed;
	public Allocation smoothedBytes;
	public Allocation smoothedBlur;
	public Allocation sharpened;
	
	public Allocation toneResult;
	
	/**
	 * Blur for one-byte allocations, created once by ensureAllocations.
	 */
	public ScriptIntrinsicBlur blurIntrinsic;
	
	/**
	 * 37632-int palette bound to script slot 3; paletteSize records the size it was built for.
	 */
	public Allocation paletteAllocation;
	public int paletteSize;
	
	/**
	 * The first call creates the instance with stage 0, so frames pass through unchanged, and with
	 * the default presets; the class lock keeps two threads from creating two instances.
	 */
	public static synchronized ImageProcessor getInstance() {
		if (null == instance) {
			instance = new ImageProcessor();
			instance.setStage(0);
			instance.applyPreset(0);
		}
		
		assert (null != instance);
		return instance;
	}
	
	/**
	 * Presets 1 and 2 share kernel scale and curve settings and differ in family and gamma; any other
	 * value gives the default set. One CurvePreset is changed step by step, which is correct only
	 * because setPreset stores a copy each time.
	 */
	public final void applyPreset(int preset) {
		presetIndex = preset;
		
		if (preset == 1) {
			CurvePreset curvePreset = new CurvePreset();
			
			curvePreset.maxScale = 5;
			curvePreset.curveCenter = 0.1f;
			curvePreset.curveSlope = 3.5f;
			curvePreset.family = 1;
			curvePreset.gammaValue = 1.0f;
			curvePreset.radiusValue = 5.0f;
			curvePreset.weightValue = 1.8f;
			curvePreset.weightBase = 1.0f;
			setPreset(0, curvePreset);
			
			curvePreset.gammaValue = 1.1f;
			curvePreset.weightValue = 1.6f;
			setPreset(1, curvePreset);
			
			curvePreset.gammaValue = 1.2f;
			curvePreset.weightValue = 1.3f;
			setPreset(2, curvePreset);
			
			curvePreset.gammaValue = 1.3f;
			curvePreset.weightValue = 1.15f;
			setPreset(3, curvePreset);
		}
		else if (preset == 2) {
			CurvePreset curvePreset = new CurvePreset();
			
			curvePreset.maxScale = 5;
			curvePreset.curveCenter = 0.1f;
			curvePreset.curveSlope = 3.5f;
			curvePreset.family = 2;
			curvePreset.gammaValue = 1.2f;
			curvePreset.radiusValue = 5.0f;
			curvePreset.weightValue = 1.8f;
			curvePreset.weightBase = 1.0f;
			setPreset(0, curvePreset);
			
			curvePreset.gammaValue = 1.4f;
			curvePreset.weightValue = 1.6f;
			setPreset(1, curvePreset);
			
			curvePreset.gammaValue = 1.6f;
			curvePreset.weightValue = 1.3f;
			setPreset(2, curvePreset);
			
			curvePreset.gammaValue = 1.8f;
			curvePreset.weightValue = 1.15f;
			setPreset(3, curvePreset);
		}
		else {
			// The default set keeps maxScale 15, center 0.2 and slope 1.5 in all four stages;
			// gamma rises from 1.0 to 1.3 while weightValue falls from 1.8 to 1.15.
			CurvePreset curvePreset = new CurvePreset();
			
			curvePreset.maxScale = 15;
			curvePreset.curveCenter = 0.2f;
			curvePreset.curveSlope = 1.5f;
			curvePreset.family = 0;
			curvePreset.gammaValue = 1.0f;
			curvePreset.radiusValue = 5.0f;
			curvePreset.weightValue = 1.8f;
			curvePreset.weightBase = 1.0f;
			setPreset(0, curvePreset);
			
			curvePreset.gammaValue = 1.1f;
			curvePreset.weightValue = 1.6f;
			setPreset(1, curvePreset);
			
			curvePreset.gammaValue = 1.2f;
			curvePreset.weightValue = 1.3f;
			setPreset(2, curvePreset);
			
			curvePreset.gammaValue = 1.3f;
			curvePreset.weightValue = 1.15f;
			setPreset(3, curvePreset);
		}
	}
	
	/**
	 * An index outside 0..3 is ignored without error. The preset is copied field by field, so a
	 * new CurvePreset field must be added here or it is lost.
	 */
	public final void setPreset(int presetIndex, CurvePreset preset) {
		if (presetIndex < 0 || presetIndex >= 4)
			return;
		
		CurvePreset presetCopy = new CurvePreset();

		presetCopy.maxScale = preset.maxScale;
		presetCopy.curveCenter = preset.curveCenter;
		presetCopy.curveSlope = preset.curveSlope;
		presetCopy.family = preset.family;
		presetCopy.gammaValue = preset.gammaValue;
		presetCopy.radiusValue = preset.radiusValue;
		presetCopy.weightValue = preset.weightValue;
		presetCopy.weightBase = preset.weightBase;

		this.presets[presetIndex] = presetCopy;
	}
	
	/**
	 * Out-of-range stages are clamped, for example 7 becomes 4 and −1 becomes 0.
	 */
	public void setStage(int stage) {
		this.stage = stage;
		
		if (stage < 0)
			this.stage = 0;
		else if (stage > 4)
			this.stage = 4;
	}
	
	/**
	 * Modes outside 0..2 fall back to 0, and presets are rebuilt only on a change, so entries
	 * replaced through setPreset survive selecting the same mode again.
	 */
	public void selectPreset(int mode) {
		if (mode < 0 || mode > 2)
			mode = 0;
		
		if (mode != presetIndex)
			applyPreset(mode);
	}
	
	/**
	 * Runs the task on the thread pool but blocks until it finishes.
	 */
	public byte[] processFrame(byte[] data, int width, int height) {
		// Stage 0 returns the caller's own array, not a copy.
		if (stage == 0)
			return data;
		
		CurvePreset preset = presets[stage - 1];
		maxScale = preset.maxScale;
		curveCenter = preset.curveCenter;
		curveSlope = preset.curveSlope;
		family = preset.family;
		gamma = preset.gammaValue;
		radius = preset.radiusValue;
		edgeWeight = preset.weightValue;
		contrastWeight = preset.weightBase;
		
		CurveTask curveTask = new CurveTask();
		curveTask.source = data;
		curveTask.columns = width;
		curveTask.rows = height;
		// Newly allocated, so it is all zeros unless the task writes it.
		curveTask.output = new byte[width * height];
		
		try {
			// get blocks the calling thread until doInBackground finishes; any exception,
			// including interruption, falls to the catch.
			curveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			curveTask.get();
		}
		catch (Exception e) {
			// ignored; the zero-filled output is returned
		}
		return curveTask.output;
	}
	
	/**
	 * Recreates every size-dependent allocation when none exist yet or the size changed, and
	 * returns whether it did; otherwise it returns false and changes nothing. Script variables 1
	 * and 2 receive the new width and height.
	 */
	public static boolean ensureAllocations(ImageProcessor pro, int width, int height) {
		boolean changed = false;
		if (pro.inputImage == null || pro.width != width
				|| pro.height != height) {
			changed = true;
			
			if (pro.blurIntrinsic == null) {
				pro.blurIntrinsic = ScriptIntrinsicBlur.create(pro.renderScript,
						Element.U8(pro.renderScript));
			}
			
			pro.width = width;
			pro.height = height;
			
			synchronized (pro.script) {
				pro.script.setVar(1, width);
			}
			synchronized (pro.script) {
				pro.script.setVar(2, pro.height);
			}
			
			// Types put height on X and width on Y; the half and quarter types use integer
			// division, so odd sizes drop their remainder.
			Type grayType = Type.createXY(pro.renderScript,
					Element.U8(pro.renderScript), pro.height, pro.width);
			
			pro.inputImage = Allocation.createTyped(pro.renderScript, grayType);
			
			pro.blurBuffer = Allocation.createTyped(pro.renderScript, grayType);
			
			Type intFullType = Type.createXY(pro.renderScript,
					Element.I32(pro.renderScript), pro.height, pro.width);
			Type intQuarterType = Type.createXY(pro.renderScript,
					Element.I32(pro.renderScript), pro.height / 4, pro.width / 2);
			Type intHalfType = Type.createXY(pro.renderScript,
					Element.I32(pro.renderScript), pro.height / 2, pro.width / 2);
			
			Allocation.createTyped(pro.renderScript, intFullType);
			pro.inputInts = Allocation.createTyped(pro.renderScript, intFullType);
			pro.blurSmall = Allocation.createTyped(pro.renderScript, intFullType);
			pro.blurMedium = Allocation.createTyped(pro.renderScript, intFullType);
			pro.blurLarge = Allocation.createTyped(pro.renderScript, intFullType);
			pro.halfInput = Allocation.createTyped(pro.renderScript, intHalfType);
			pro.halfBlur = Allocation.createTyped(pro.renderScript, intHalfType);
			
			pro.tensorXX = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			pro.tensorXY = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			pro.tensorYY = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			pro.smoothXX = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			pro.smoothXY = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			pro.smoothYY = Allocation.createTyped(pro.renderScript,
					intQuarterType);
			
			Allocation.createTyped(pro.renderScript, intFullType);
			Allocation.createTyped(pro.renderScript, intFullType);
			Allocation.createTyped(pro.renderScript, intFullType);
			
			pro.halfXX = Allocation.createTyped(pro.renderScript, intHalfType);
			pro.halfXY = Allocation.createTyped(pro.renderScript, intHalfType);
			pro.halfYY = Allocation.createTyped(pro.renderScript, intHalfType);
			
			pro.curveIndexLut = Allocation.createTyped(pro.renderScript,
					intFullType);
			pro.curveValueLut = Allocation.createTyped(pro.renderScript,
					intFullType);
			pro.blendWeights = Allocation.createTyped(pro.renderScript, intFullType);
			
			Allocation.createTyped(pro.renderScript, intFullType);
			Allocation.createTyped(pro.renderScript, intFullType);
			pro.halfAngles = Allocation.createTyped(pro.renderScript, intHalfType);
			pro.halfScales = Allocation.createTyped(pro.renderScript, intHalfType);
			pro.halfBlend = Allocation.createTyped(pro.renderScript, intHalfType);
			
			pro.smoothed = Allocation.createTyped(pro.renderScript, intFullType);
			pro.halfSmoothed = Allocation.createTyped(pro.renderScript, intHalfType);
			
			pro.smoothedBytes = Allocation.createTyped(pro.renderScript, grayType);
			Allocation.createTyped(pro.renderScript, grayType);
			Allocation.createTyped(pro.renderScript, intFullType);
			
			pro.smoothedBlur = Allocation.createTyped(pro.renderScript, intFullType);
			pro.sharpened = Allocation.createTyped(pro.renderScript, intFullType);
			pro.toneResult = Allocation.createTyped(pro.renderScript,
					intFullType);
		}
		return changed;
	}
	
	/**
	 * Clamps the radius to 1..25, the range ScriptIntrinsicBlur accepts, so 0.5 becomes 1 and 30
	 * becomes 25, while the preset radius 5.0 passes unchanged; blurIntrinsic must already exist,
	 * which ensureAllocations provides.
	 */
	public final void blur(Allocation input, Allocation output, float radius) {
		if (radius < 1) {
			radius = 1;
		} else if (radius > 25) {
			radius = 25;
		}
		blurIntrinsic.setRadius(radius);
		blurIntrinsic.setInput(input);
		blurIntrinsic.forEach(output);
	}
	
	/**
	 * Sets variable 5 to family (0, 1 or 2 from the presets) and binds the two outputs to slots 35
	 * and 34. It then runs the oriented smoothing from halfBlur into halfSmoothed, followed by the
	 * setup and finishStage that fill smoothed.
	 */
	public static void applySmoothing(ImageProcessor pro) {
		synchronized (pro.script) {
			pro.script.setVar(5, pro.family);
		}
		
		if (null == pro.halfSmoothed)
			pro.script.bindAllocation(null, 35);
		else
			pro.script.bindAllocation(pro.halfSmoothed, 35);
		if (null == pro.smoothed)
			pro.script.bindAllocation(null, 34);
		else
			pro.script.bindAllocation(pro.smoothed, 34);
		
		pro.script.smoothOriented(pro.halfBlur, pro.halfSmoothed);
		pro.script.invokeSmoothedSetup();
		pro.script.finishStage(pro.smoothed, pro.smoothed);
	}
	
	public static void applySharpening(ImageProcessor pro) {
		synchronized (pro.script) {
			pro.script.setVar(7, pro.gamma);
		}
		// The smoothed image is narrowed to bytes because the blur intrinsic here was created for U8
		// input, then widened back into smoothedBlur.
		pro.script.convertToByte(pro.smoothed, pro.smoothedBytes);
		// Uses the preset radius; blurBuffer is overwritten here, after the band conversions in
		// doInBackground have consumed it.
		pro.blur(pro.smoothedBytes, pro.blurBuffer, pro.radius);
		
		pro.script.convertToInt(pro.blurBuffer, pro.smoothedBlur);
		
		if (null == pro.smoothedBlur)
			pro.script.bindAllocation(null, 37);
		else
			pro.script.bindAllocation(pro.smoothedBlur, 37);
		if (null == pro.sharpened)
			pro.script.bindAllocation(null, 38);
		else
			pro.script.bindAllocation(pro.sharpened, 38);
		// sharpen reads smoothed directly and smoothedBlur through slot 37, writing sharpened.
		pro.script.sharpen(pro.smoothed, pro.sharpened);
	}
	
	/**
	 * Both weights are set before invokeToneSetup, which precedes applyTone from sharpened into
	 * toneResult, bound to slot 41.
	 */
	public static void applyToneParams(ImageProcessor pro) {
		synchronized (pro.script) {
			pro.script.setVar(39, pro.edgeWeight);
		}
		synchronized (pro.script) {
			pro.script.setVar(40, pro.contrastWeight);
		}
		pro.script.invokeToneSetup();
		
		if (null == pro.toneResult)
			pro.script.bindAllocation(null, 41);
		else
			pro.script.bindAllocation(pro.toneResult, 41);
		
		pro.script.applyTone(pro.sharpened, pro.toneResult);
	}
}
