/*
 * Wraps an IZipScheme in a JDK dynamic proxy that forwards each interface call to the wrapped
 * scheme. The class-based overloads build the target through a public constructor and pass it to
 * the instance overload; a construction failure is printed and yields null.
 */
package com.sollatix.demo.proxy;

import com.obdero.extern.zip4j.IZipScheme;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Zip 压缩/解压方案接口 {@link IZipScheme} 代理类
 */

public final class ZipCompressedProxy {

    public static IZipScheme create(Class<? extends IZipScheme> zipCompressedClass){
        return create(zipCompressedClass, new Class<?>[0], new Object[0]);
    }

    public static IZipScheme create(Class<? extends IZipScheme> zipCompressedClass, Class<?>[] constructTypes, Object[] parameters){
        try{
            // Parameter types must match a public constructor exactly, or getConstructor throws
            // into the catch below.
            Constructor<? extends IZipScheme> constructor = zipCompressedClass.getConstructor(constructTypes);
            IZipScheme scheme = constructor.newInstance(parameters);
            return create(scheme);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static IZipScheme create(final IZipScheme zipCompressed){
        // The proxy implements the interfaces that getInterfaces reports for the scheme's concrete
        // class and uses that class's loader.
        return (IZipScheme) Proxy.newProxyInstance(
                zipCompressed.getClass().getClassLoader(),
                zipCompressed.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Calls declared on Object go to this handler itself, not to the scheme.
                        if (method.getDeclaringClass() == Object.class){
                            return method.invoke(this, args);
                        }
                        return method.invoke(zipCompressed, args);
                    }
                });
    }

}
