/*
 * Presents a memory dump taken from the target as an extended memory block for the debug
 * platform's memory views. All bytes come from the MemoryDumpModule, and no read goes back to the
 * target. Addresses are BigInteger values counted in units of five bytes from the start address: a
 * read turns the unit offset into a byte offset into the dump and marks any bytes past either end
 * as unreadable. Clients are tracked in a list that connect adds to, disconnect removes from and
 * dispose drops. Writes and base-address changes are refused, and the setters do nothing.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.comm.MemoryDumpModule;

import java.math.BigInteger;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;

public class OS2200MemoryBlockExt extends OS2200DebugElement implements
		IMemoryBlockExtension {
	Object currentClient = null;
	OS2200DebugTarget targ;
	/**
	 * Base address of the block; getBytesFromAddress subtracts it to get a unit offset.
	 */
	BigInteger startAdd;
	/**
	 * Length supplied by the caller, used by getBigLength and getMemoryBlockEndAddress; getLength
	 * asks the dump module instead, so the two lengths can differ.
	 */
	int lenDump;
	MemoryDumpModule memModule;
	/**
	 * Holds the start address's long value as given; no change of number base is applied here.
	 */
	long octalAddress;
	ArrayList <Object> clients;
	String expression;
	/**
	 * Created on the first IElementLabelProvider request and reused after that.
	 */
	MemoryLabelProvider labelGiver = null;

	public OS2200MemoryBlockExt(MemoryDumpModule memDump,
			OS2200DebugTarget target, BigInteger startAddress, int lenDump, String exp) {
		super(target);
		this.memModule = memDump;
		this.targ = target;
		this. startAdd = startAddress;
		this.lenDump = lenDump;
		// BigInteger.longValue keeps only the low 64 bits of a larger address.
		this.octalAddress = startAdd.longValue();
		clients = new ArrayList<Object>();
		expression = exp;
	}

	/**
	 * Recreates the list if dispose has cleared it. The same client can be added twice, and each
	 * disconnect removes only one occurrence.
	 */
	public void connect(Object client) {
		if (clients == null) {
			clients = new ArrayList<Object>();
		}
		clients.add(client);
	}

	public void disconnect(Object client) {
		if (clients != null && client != null) {
			clients.remove(client);
		}
	}

	public void dispose() throws DebugException {
		clients = null;
	}

	public MemoryDumpModule getMemDump() {
		return memModule;
	}

	public long getLength() {
		return memModule.getLength();
	}

	/**
	 * Each address and each addressable unit both cover five bytes, and getBytesFromOffset scales
	 * by this value.
	 */
	public int getAddressSize() throws DebugException {
		return 5;
	}

	public int getAddressableSize() throws DebugException {
		return 5;
	}

	public BigInteger getBigBaseAddress() throws DebugException {
		return startAdd;
	}

	public BigInteger getBigLength() throws DebugException {
		return BigInteger.valueOf(lenDump);
	}

	public MemoryByte[] getBytesFromAddress(BigInteger startAddressIn, long units)
			throws DebugException {
		// Addresses count units of getAddressableSize() bytes from the base.
		return getBytesFromOffset(startAddressIn.subtract(startAdd), units);
	}

	public MemoryByte[] getBytesFromOffset(BigInteger unitOffset, long units)
			throws DebugException {
		// Example: base 100, address 103, four units gives a unit offset of 3, so os is 15 and the
		// loop reads bbb[15] to bbb[34]. If the dump holds only 30 bytes, positions 30 to 34 come
		// back unreadable.
		long os = unitOffset.longValue() * getAddressableSize();
		byte[] bbb = memModule.getThemInBytes();
		// The request is counted in units of getAddressableSize() bytes (4 units gives 20 bytes).
		// Bytes outside the dump are returned as not readable.
		MemoryByte[] bb = new MemoryByte[(int) (units * getAddressableSize())];
		for (int i = 0; i < bb.length; i++) {
			long at = os + i;
			// Bytes read from the dump carry flag value 34. Bytes outside the dump, including
			// negative offsets, get a zero value and zero flags.
			bb[i] = at >= 0 && at < bbb.length ? new MemoryByte(bbb[(int) at], (byte) 34)
					: new MemoryByte((byte) 0, (byte) 0);
		}

		return bb;
	}

	public Object[] getConnections() {
		// Returns a new array, so callers cannot change the client list through it.
		Object[] zz = new Object[clients.size()];
		return clients.toArray(zz);
	}

	public String getExpression() {
		return expression;
	}

	public BigInteger getMemoryBlockEndAddress() throws DebugException {
		// The end address is the start plus lenDump with no unit scaling. For example, start 1000
		// and lenDump 64 give 1064.
		return BigInteger.valueOf(startAdd.longValue() + lenDump);
	}

	public IMemoryBlockRetrieval getMemoryBlockRetrieval() {
		return targ;
	}

	public BigInteger getMemoryBlockStartAddress() throws DebugException {
		return startAdd;
	}

	public long getOctalStartAddress() {
		return octalAddress;
	}

	public void setBaseAddress(BigInteger address) throws DebugException {
	}

	public void setValue(BigInteger offset, byte[] bytes) throws DebugException {
	}

	public boolean supportBaseAddressModification() throws DebugException {
		return false;
	}

	public boolean supportsChangeManagement() {
		return false;
	}

	public byte[] getBytes() throws DebugException {
		return memModule.getThemInBytes();
	}

	public long getStartAddress() {
		return startAdd.longValue();
	}

	public void setValue(long offset, byte[] bytes) throws DebugException {
	}

	public boolean supportsValueModification() {
		return false;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return targ;
	}

	@Override
	public ILaunch getLaunch() {
		return targ.getLaunch();
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		String s = adapter.getCanonicalName();
		// Every adapter request is printed to standard output.
		System.out.println("adapter sought " + s);
		// Matches on the simple name only, so an interface with that name from any package
		// receives the label provider.
		if (adapter.getSimpleName().equals("IElementLabelProvider")) {
			if (labelGiver == null) {
				labelGiver = new MemoryLabelProvider(this);
			}
			return labelGiver;
		} else if (adapter.equals(IMemoryBlockRetrieval.class)) {
			return targ;
		} else if (adapter.equals(IResource.class)
				|| adapter.equals(IProject.class)) {
			// Both resource and project requests are answered with the target's project.
			return targ.getProject();	
		} else if (adapter.equals(IMemoryBlockExtension.class)) {
			return this;
		} else {
			// the debug platform's own adapters (the memory view's content) come from the platform
			return super.getAdapter(adapter);
		}
	}


}
