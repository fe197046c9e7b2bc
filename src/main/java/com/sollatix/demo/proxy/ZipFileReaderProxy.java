/*
 * Wraps an IZipFileAccess in a JDK dynamic proxy whose handler passes each interface call through
 * to the wrapped reader unchanged. The class-based overloads construct the reader reflectively and
 * delegate to the instance overload, returning null after printing the stack trace if construction
 * fails.
 */
package com.sollatix.demo.proxy;

import com.sollatix.demo.utils.file.IFiles.IZipFileAccess;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 创建{@link IZipFileAccess}接口代理对象。
 */

public class ZipFileReaderProxy {

    public static IZipFileAccess create(Class<? extends IZipFileAccess> readerClass){
        // Requires a public no-argument constructor; otherwise this returns null.
        return create(readerClass, new Class<?>[0], new Object[0]);
    }

    public static IZipFileAccess create(Class<? extends IZipFileAccess> readerClass, Class<?>[] constructTypes, Object[] parmeters){
        try{
            Constructor<? extends IZipFileAccess> constructor = readerClass.getConstructor(constructTypes);
            IZipFileAccess reader = constructor.newInstance(parmeters);
            return create(reader);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static IZipFileAccess create(final IZipFileAccess reader){
        IZipFileAccess proxy = (IZipFileAccess) Proxy.newProxyInstance(
                reader.getClass().getClassLoader(),
                reader.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Calls declared on Object, such as toString, hashCode and equals, run on
                        // this handler instead of on the reader.
                        if (method.getDeclaringClass() == Object.class){
                            return method.invoke(this, args);
                        }
                        return method.invoke(reader, args);
                    }
                });
        return proxy;
    }

}
