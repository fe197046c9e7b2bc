/*
 * Lazily created singleton that builds one SingleLead and one ThreeLead up front and returns those
 * same instances on every call, so their ParseResult state is shared by all callers.
 */
package com.sollatix.redesign.bluetooth.char4.lead;

/**
 * 导联测量方法和计算方法工厂类
 */

public class LeadFactory {

    private static volatile LeadFactory instance;


    private final ILead singleLead;
    private final ILead threeLead;

    private LeadFactory() {
        singleLead = new SingleLead();
        threeLead = new ThreeLead();
    }

    public static LeadFactory getInstance(){

        // Double-checked locking: the volatile field makes the fully built factory visible to
        // other threads without locking on later calls.
        if(instance == null){
            synchronized (LeadFactory.class){
                if(instance == null){
                    instance = new LeadFactory();
                }
            }
        }
        return instance;
    }


    /**
     * 获取解析类
     * @param lead 设备型号，2为三导联，其余为单导联
     * @return
     */
    public ILead getLeadParse(int lead){
        if(lead == 2){
            return threeLead;
        }
        return singleLead;
    }
}
