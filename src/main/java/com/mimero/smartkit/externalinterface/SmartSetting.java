/*
 * Static entry point holding process-wide settings and forwarding commands. The measure type is a
 * static field that getMeasureType reads back, starting at MEASURE_PREGNANCY. clearData and
 * finishSmart forward to the SmartInterface stored by setToSmartInterface, and silently do nothing
 * until one is set, so it must be registered first. Callback registration, info text and the
 * album-saving switch go straight to static methods of SmartFragment.
 */
package com.mimero.smartkit.externalinterface;

import app.smart.scan.bridge.SmartInterface;

import com.mimero.smartkit.view.SmartFragment;

public class SmartSetting {
    public static final String Version = "1.0.0";//当前SmartFragment的SDK版本


    public static final int MEASURE_BACK_FAT = 1;//背膘测量
    public static final int MEASURE_PREGNANCY = 0;

    /**
     * setMeasureType stores any int unchecked, so values other than 0 and 1 are kept as given.
     */
    public static int currentMeasureType = MEASURE_PREGNANCY;//妊娠测量、背膘测量

    public static SmartInterface toSmartInterface;




    public static String getVersion() {
        return Version;
    }

    public static void registerSmartCallback(SmartCallback callback) {
        SmartFragment.putSaveImageCallback(callback);
    }



    public static void setToSmartInterface(SmartInterface toSmartInterface) {
        SmartSetting.toSmartInterface = toSmartInterface;
    }

    public static void setMeasureType(int measureType) {
        SmartSetting.currentMeasureType = measureType;
    }

    public static int getMeasureType() {
        return currentMeasureType;
    }

    /**
     * 清空已有测量数据
     */
    public static void clearData(){
       if (SmartSetting.toSmartInterface != null){
           SmartSetting.toSmartInterface.clearData();
       }
    }

    /**
     * 退出测量界面
     */
    public static void finishSmart(){
        if (SmartSetting.toSmartInterface != null){
            SmartSetting.toSmartInterface.finishSmart();
        }
    }

    /**
     * 更新信息
     *
     * @param information 信息
     */
    public static void setInformation(String information) {
        SmartFragment.updateInfo(information);
    }

    /**
     * 是否允许保存图像到手机相册
     * */
    public static void enableSavedToPhotosAlbum(boolean enable){
        SmartFragment.enableSavedToPhotosAlbum(enable);

    }





}
