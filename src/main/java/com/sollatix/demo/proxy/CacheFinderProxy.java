/*
 * Wraps an ICacheFinder in a JDK dynamic proxy that forwards each interface call to the wrapped
 * object. The class-based overloads first build the target through a public constructor and then
 * pass it to the instance overload, so every path ends in the same proxy-building step.
 */
package com.sollatix.demo.proxy;

import com.sollatix.demo.utils.file.IFiles.ICacheFinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 创建外接设备缓存文件查找 接口{@link ICacheFinder}代理对象。
 * @see ICacheFinder
 */

public class CacheFinderProxy {

    /**
     * 创建一个{@link ICacheFinder}接口对象的代理对象
     * @param cacheFinderClass 对象的类型。
     * @param constructTypes 该cacheFinderClass的构造函数的参数类型。
     * @param parmeters 该cacheFinderClass的构造函数的参数值。
     * @return 该cacheFinderClass的代理对象
     */
    public static ICacheFinder create(
            Class<? extends ICacheFinder> cacheFinderClass,
            Class<?>[] constructTypes,
            Object[] parmeters){
        try{
            // getConstructor only matches a public constructor whose parameter types equal
            // constructTypes exactly; a mismatch throws and falls to the catch below.
            Constructor<? extends  ICacheFinder> constructor = cacheFinderClass.getConstructor(constructTypes);
            ICacheFinder t = constructor.newInstance(parmeters);// 创建被代理对象
            ICacheFinder proxy = create(t);
            return proxy;

        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after a failure in the try block, so callers must check for null.
        return null;
    }

    public static ICacheFinder create(Class<? extends ICacheFinder> cacheFinderClass){
        // Requires a public no-argument constructor.
        return create(cacheFinderClass, new Class<?>[0], new Object[0]);
    }

    public static ICacheFinder create(final ICacheFinder cacheFinder){
        ICacheFinder proxy = (ICacheFinder)
                Proxy.newProxyInstance(cacheFinder.getClass().getClassLoader(),
                cacheFinder.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Methods declared on Object, such as toString, hashCode and equals, run
                        // on this handler rather than on the wrapped finder.
                        if (method.getDeclaringClass() == Object.class){
                            return method.invoke(this, args);
                        }
                        return method.invoke(cacheFinder, args);
                    }
                });
        return proxy;
    }

}
