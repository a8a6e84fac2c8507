/*
 * Declares a listener that receives TestModule.MyEvent objects through onChange.
 */
package io.dcloud.uniplugin;

import java.util.EventListener;

public interface MyListener extends EventListener {//接口
    public void onChange(TestModule.MyEvent event);//方法
}
