/*
 * Exposes one frame of a stopped OS 2200 task to the Eclipse debug model. Variables and single
 * values are asked of the host through the writer from getOS2200Writer, always at this frame's
 * stop point, while fTarget supplies source lookup, the variable and register fetches and the list
 * of remembered names. Variables and register groups are cached the first time they are asked for
 * and never fetched again by this class. Stepping, resuming, suspending and termination go
 * straight to the owning thread, and the frame counts as suspended only while it is not dead and
 * that thread is suspended.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.AllVariables;
import com.fenrenix.tde.debug.core.comm.OS2200RegisterSets;
import com.fenrenix.tde.debug.core.comm.OneVarValue;
import com.fenrenix.tde.debug.core.comm.StopPoint;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegister;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * One frame of a stopped task: the stop point or a caller from the host's walkback. Its
 * variables and registers are fetched from the host once, the first time they are asked for.
 */
public class OS2200StackFrame extends OS2200DebugElement implements IStackFrame {

	private final OS2200Thread fThread;
	private final StopPoint stopPoint;
	/**
	 * Set from outside through setDead; while true, isSuspended, hasVariables and
	 * hasRegisterGroups report false whatever the thread's state.
	 */
	private boolean dead;
	/**
	 * Null until the first getVariables call, then the cached array, which is empty when the host
	 * gave no set.
	 */
	private IVariable[] fVariables;
	/**
	 * Null until the first getRegisterGroups call, then the cached groups, empty when no register
	 * sets came back.
	 */
	private IRegisterGroup[] fRegisterGroups;

	public OS2200StackFrame(OS2200Thread thread, StopPoint stopPoint, OS2200DebugTarget target, int level) {
		super(target);
		fThread = thread;
		this.stopPoint = stopPoint;
	}

	public StopPoint getStopPoint() {
		return stopPoint;
	}

	/** The name of the project file holding the frame's source element, or null when there is none. */
	public String getSourceName() {
		IFile file = fTarget.findIFileName(stopPoint.getStopElement());
		return file == null ? null : file.getName();
	}

	public IThread getThread() {
		return fThread;
	}

	/**
	 * The variables at the stop point. A deferred value this frame fetched at an earlier stop (its
	 * name is remembered) is fetched again at once.
	 */
	public synchronized IVariable[] getVariables() throws DebugException {
		// The null check is the only guard against a second host fetch; synchronized so two
		// viewers asking at once cause one fetch.
		if (fVariables == null) {
			// A null set leaves an empty array cached for the rest of this frame's life.
			AllVariables all = fTarget.getVariableSet(stopPoint, getOS2200Writer());
			ArrayList<String> remembered = fTarget.getValList(this).getVarList();
			ArrayList<IVariable> list = new ArrayList<IVariable>();
			if (all != null)
				for (VariableInfo vi : all.getLocalVariableSet().getSubVariables()) {
					OS2200Variable v = new OS2200Variable(this, vi);
					String value = vi.getValue().trim();
					// Values beginning %% or QT%% are deferred; one is marked to fetch first when
					// any remembered name occurs anywhere in it, e.g. value "%%COUNTER" with
					// COUNTER remembered. The test is a case-sensitive substring match.
					if (value.startsWith("%%") || value.startsWith("QT%%"))
						for (String name : remembered)
							if (value.contains(name))
								v.valueType.setGetValueFirst(true);
					list.add(v);
				}
			fVariables = list.toArray(new IVariable[list.size()]);
		}
		return fVariables;
	}

	/**
	 * Tied to suspension, not to whether the host returned any variables.
	 */
	public boolean hasVariables() throws DebugException {
		return isSuspended();
	}

	public int getLineNumber() throws DebugException {
		return stopPoint.getStopLineNumber();
	}

	/**
	 * -1 for both character bounds leaves the editor to mark the frame by line number alone.
	 */
	public int getCharStart() throws DebugException {
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	public String getName() throws DebugException {
		return stopPoint.getOmPart() + " (" + stopPoint.getStopElement() + " line " + stopPoint.getStopLineNumber()
				+ ")";
	}

	public synchronized IRegisterGroup[] getRegisterGroups() throws DebugException {
		if (fRegisterGroups == null) {
			// Registers are not asked at the stop point; a null result caches an empty array. Each
			// named set becomes one group, in the map's entry order.
			OS2200RegisterSets sets = fTarget.getRegSets(getOS2200Writer());
			ArrayList<IRegisterGroup> groups = new ArrayList<IRegisterGroup>();
			if (sets != null)
				for (Map.Entry<String, Vector<String>> set : sets.getSets().entrySet())
					groups.add(new OS2200RegisterGroup(set.getKey(), set.getValue(), fTarget));
			fRegisterGroups = groups.toArray(new IRegisterGroup[groups.size()]);
		}
		return fRegisterGroups;
	}

	public boolean hasRegisterGroups() throws DebugException {
		return isSuspended();
	}

	/**
	 * Case-insensitive, first match wins, null when none; may trigger the register fetch. The cast
	 * expects every register of every group to be an OS2200Register.
	 */
	public OS2200Register findRegister(String name) throws DebugException {
		for (IRegisterGroup group : getRegisterGroups())
			for (IRegister register : group.getRegisters())
				if (register.getName().equalsIgnoreCase(name))
					return (OS2200Register) register;
		return null;
	}

	/**
	 * Searches only the top-level variables, not their children, and may trigger the variable
	 * fetch.
	 */
	public OS2200Variable findVariable(String name) throws DebugException {
		for (IVariable variable : getVariables())
			if (variable.getName().equalsIgnoreCase(name))
				return (OS2200Variable) variable;
		return null;
	}

	/** The value of an expression at this frame; its variable information carries the host's errors. */
	public OS2200Value getVariable(String expression) {
		// A new variable is built on each call and never added to the cached array. When the host
		// answers with errors only, it wraps the set holding those errors.
		OS2200Variable variable = new OS2200Variable(this, getOS2200Writer().getVariable(expression, stopPoint));
		return variable.valueType;
	}

	/** Elements ll..ul of an array, as "&~&v1&~&v2...", or null when the host cannot be asked. */
	public OneVarValue getFArray(String name, int ll, int ul, int isString) {
		try {
			// An IOException is logged and turned into null, so callers check for null rather than
			// catch.
			return getOS2200Writer().getArrayValues(name, ll, ul, isString, stopPoint);
		} catch (IOException e) {
			OS2200CorePlugin.logger.info("IOError getting array values", e); //$NON-NLS-1$
			return null;
		}
	}

	/** As getFArray, for a name in CX(...) form. */
	public OneVarValue getFArrayJ(String name, int ll, int ul, int isString) {
		// Same request as getFArray; the name is sent unchanged.
		return getFArray(name, ll, ul, isString);
	}

	public OneVarValue getCString(String name, int count) {
		try {
			return getOS2200Writer().getCString(name, count, stopPoint);
		} catch (IOException e) {
			OS2200CorePlugin.logger.info("IOError getting C string", e); //$NON-NLS-1$
			return null;
		}
	}

	public OneVarValue getLoneValue(String name) {
		try {
			return getOS2200Writer().getOneValue(name, stopPoint);
		} catch (IOException e) {
			OS2200CorePlugin.logger.info("IOError getting value", e); //$NON-NLS-1$
			return null;
		}
	}

	public void addRememberedValue(String name) {
		// getVariables reads this list only when it first builds its array, so a name added later
		// does not change an array already cached.
		fTarget.getValList(this).addVar(name);
	}

	public boolean isSuspended() {
		return !dead && fThread.isSuspended();
	}

	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}

	/**
	 * These queries and actions all delegate to the owning thread.
	 */
	public boolean canStepInto() {
		return fThread.canStepInto();
	}

	public boolean canStepOver() {
		return fThread.canStepOver();
	}

	public boolean canStepReturn() {
		return fThread.canStepReturn();
	}

	public boolean isStepping() {
		return fThread.isStepping();
	}

	public void stepInto() throws DebugException {
		fThread.stepInto();
	}

	public void stepOver() throws DebugException {
		fThread.stepOver();
	}

	public void stepReturn() throws DebugException {
		fThread.stepReturn();
	}

	public boolean canResume() {
		return fThread.canResume();
	}

	public boolean canSuspend() {
		return fThread.canSuspend();
	}

	public void resume() throws DebugException {
		fThread.resume();
	}

	public void suspend() throws DebugException {
		fThread.suspend();
	}

	public boolean canTerminate() {
		return fThread.canTerminate();
	}

	public boolean isTerminated() {
		return fThread.isTerminated();
	}

	public void terminate() throws DebugException {
		fThread.terminate();
	}
}
