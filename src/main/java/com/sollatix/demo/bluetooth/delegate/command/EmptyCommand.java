/*
 * Shared placeholder command with no bytes and a zero mark length, so match never accepts a reply
 * for it and nextCommand never chains anything. getInstance creates the single instance lazily,
 * using double-checked locking on a volatile field.
 */
package com.sollatix.demo.bluetooth.delegate.command;

/**
 * @Title: EmptyCommand
 * @Description: 空指令
 * 
 */
public class EmptyCommand extends Command {

	private static volatile EmptyCommand instance;
	
	public static final Command getInstance(){
		if(instance == null){
			synchronized (EmptyCommand.class) {
				if(instance == null){
					instance = new EmptyCommand();
				}
			}
		}
		return instance;
	}

	@Override
	public byte[] getCommand() {
		return new byte[0];
	}

	@Override
	public int getCommandMarkLength() {
		return 0;
	}

	@Override
	public int commandType() {
		return CommandType.EMPTY;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		return null;
	}

	@Override
	public String description() {
		return "空命令";
	}
}
