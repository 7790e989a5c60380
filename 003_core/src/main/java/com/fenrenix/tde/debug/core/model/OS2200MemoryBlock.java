package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.comm.MemoryDumpModule;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;

/**
 * Memory block implementation.
 *
 */
public class OS2200MemoryBlock extends OS2200DebugElement implements IMemoryBlock {
	long startAddress;
	MemoryDumpModule memModule;
	long octalAddress;

	/**
	 * Constructs a memory block at the specified address in
	 * the given target, backed by the given memory dump
	 */
	public OS2200MemoryBlock(MemoryDumpModule memModule, OS2200DebugTarget target, long startAdd) {
		super(target);
		this.memModule = memModule;
		startAddress = startAdd;
		// The hex digits of startAddress are read back as octal digits. For example, 0x123 (291)
		// becomes octal 123, which is 83. A hex digit above 7 makes parseLong throw
		// NumberFormatException.
		octalAddress = Long.valueOf(Long.parseLong(Long.toHexString(startAddress), 8));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IMemoryBlock#getBytes()
	 */
	public byte[] getBytes() throws DebugException {

		return memModule.getThemInBytes(); 

	}

	public MemoryDumpModule getMemDump() {
		return memModule;
	}	

	public long getLength() {
		return memModule.getLength();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IMemoryBlock#getStartAddress()
	 */
	public long getStartAddress() {
		return startAddress; 
	}
	
	public long getOctalStartAddress() {
		return octalAddress; 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IMemoryBlock#setValue(long, byte[])
	 */
	public void setValue(long offset, byte[] bytes) throws DebugException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IMemoryBlock#supportsValueModification()
	 */
	public boolean supportsValueModification() {
		// The block is read only, and setValue ignores writes.
		return false;
	}

}
