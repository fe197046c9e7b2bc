package com.sollatix.redesign.bluetooth.char4.aievent;

/**
 * 房颤
 */
public class AtrialFibrillation extends AbsAIEventAction {

}
