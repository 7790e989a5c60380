package com.fenrenix.tde.debug.core.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import com.fenrenix.tde.debug.core.comm.DebugSocketControl.Reply;

/**
 * The requests to the host's debugger over one connection. Each sends "REQ seq COMMAND args" and
 * blocks for the reply; a reply text of "" means done, other text is the host's message.
 * Commands and their reply data records:
 * <pre>
 * TASKS                                 id STOPPED|RUNNING linkingId (one per task)
 * START                                 element line (none: text is the reason)
 * RUN, STEP, STEPINTO, STEPOVER, STEPOUT, REMOVESTEP, END, ON, INTERRUPT task, SELECT task   -
 * PROCS omElt                           element block
 * STACK                                 omElt omPart element line (callers, innermost first; the last is the run)
 * VARS omElt omPart block element line  variable records (see VariableInfo)
 * STRUCT sddOffset dims                 variable records of the members
 * VAR expression omElt omPart block element line      one variable record, or E records
 * ARRAY name ll ul isString omElt omPart block element line   -  (text "&~&v1&~&v2...")
 * VALUE name omElt ...,  CSTRING name count omElt ...         -  (text is the value)
 * CHANGE name value omElt omPart block, TRAP name trapNo omElt omPart block, REMTRAP trapNo   -
 * SETBRK omElt srcElt line, REMBRK omElt srcElt line          -
 * REGS                                  setName value... (decimal)
 * DUMP octalAddress words               hex of 5 bytes per word
 * LIBPROCLEVEL                          -  (text is the library procedure's level)
 * OMSDD omElt                           srcElt fullElementName
 * </pre>
 */
public class WriterTo2200 {
	/**
	 * Every request goes through this control and blocks until its reply comes.
	 */
	private final DebugSocketControl control;

	WriterTo2200(DebugSocketControl control) {
		this.control = control;
	}

	/**
	 * For commands whose reply carries only text; any data records are dropped.
	 */
	private String text(String command, String... args) throws IOException {
		return control.request(command, args).text;
	}

	/**
	 * Appends the point's five fields after the leading arguments: ("X", point) gives X, omElt,
	 * omPart, block, element, line. A point that is not a StopPoint sends "" for element and line.
	 */
	private static String[] at(ProgramPoint pp, String... first) {
		String[] f = new String[first.length + 5];
		System.arraycopy(first, 0, f, 0, first.length);
		f[first.length] = pp.getOmElt();
		f[first.length + 1] = pp.getOmPart();
		f[first.length + 2] = Integer.toString(pp.getBlockNumber());
		boolean stop = pp instanceof StopPoint;
		f[first.length + 3] = stop ? ((StopPoint) pp).getStopElement() : "";
		f[first.length + 4] = stop ? Integer.toString(((StopPoint) pp).getStopLineNumber()) : "";
		return f;
	}

	public ArrayList<TaskInfo> getTaskList() throws IOException {
		ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
		// Each listed task is also reported to the connection as seen through this control.
		for (String[] f : control.request("TASKS").data) {
			// Any state other than "STOPPED" is taken as executing.
			tasks.add(new TaskInfo(f[0], f[1].equals("STOPPED") ? TaskInfo.TaskState.PadsCommand
					: TaskInfo.TaskState.Exectuing, f[2]));
			control.conn.taskSeen(f[0], control);
		}
		return tasks;
	}

	public StartLineInfo getStart() throws IOException {
		Reply r = control.request("START");
		// No record means there is no start line: element "", line -1, and the text is the host's
		// reason.
		if (r.data.isEmpty())
			return new StartLineInfo("", -1, r.text);
		return new StartLineInfo(r.data.get(0)[0], Integer.parseInt(r.data.get(0)[1]), r.text);
	}

	public boolean run() throws IOException {
		// Only a "" reply counts as a start, and only then is the connection told of it.
		boolean ok = text("RUN").isEmpty();
		if (ok)
			control.conn.started();
		return ok;
	}

	/** The blocks of the stop point's OM element; the previous list serves when it is of the same OM element. */
	public ProcedureList getAllProcs(StopPoint stopPoint, ProcedureList previous) throws IOException {
		// No request when the previous list is for the same OM element; otherwise the host is
		// always asked again.
		if (previous != null && previous.getOmElt().equals(stopPoint.getOmElt()))
			return previous;
		ProcedureList list = new ProcedureList(stopPoint.getOmElt());
		for (String[] f : control.request("PROCS", stopPoint.getOmElt()).data)
			list.put(f[0], Integer.parseInt(f[1]));
		return list;
	}

	public WalkbackPoint getStack() throws IOException {
		WalkbackPoint first = null, last = null;
		// Links are kept in reply order, so the first record becomes the head. An empty reply
		// gives null.
		for (String[] f : control.request("STACK").data) {
			WalkbackPoint w = new WalkbackPoint(f[0], f[1], f[2], Integer.parseInt(f[3]));
			if (last == null)
				first = w;
			else
				last.setNextWalkbackPoint(w);
			last = w;
		}
		return first;
	}

	public String step() throws IOException {
		return text("STEP");
	}

	public String stepInto() throws IOException {
		return text("STEPINTO");
	}

	public String stepOver() throws IOException {
		return text("STEPOVER");
	}

	public String stepOut() throws IOException {
		return text("STEPOUT");
	}

	/**
	 * Never throws. An I/O failure is logged and its message returned in place of the host's text.
	 */
	public String removeStep() {
		try {
			return text("REMOVESTEP");
		} catch (IOException e) {
			DebugSocketControl.logger.info("remove step failed", e);
			return e.getLocalizedMessage();
		}
	}

	/** Ends the debug session; the host then ends the program and closes the connection. */
	public boolean EndSession() throws IOException {
		// The control hears of the ending before END goes out, since the host closes the
		// connection once it has ended.
		control.ending();
		return text("END").isEmpty();
	}

	/** Lets the host's program finish after its exit was reported. */
	public void onWithPads() {
		// A failure is only logged, so the caller cannot tell it apart from success.
		try {
			text("ON");
		} catch (IOException e) {
			DebugSocketControl.logger.info("on with PADS failed", e);
		}
	}

	public void taskInterrupt(String taskID) {
		try {
			text("INTERRUPT", taskID);
		} catch (IOException e) {
			DebugSocketControl.logger.info("task interrupt failed", e);
		}
	}

	public void taskSelect(String taskID) {
		try {
			text("SELECT", taskID);
		} catch (IOException e) {
			DebugSocketControl.logger.info("task select failed", e);
		}
	}

	/** The file name without its cycle: "Q*F(2).E" gives "Q*F.E". */
	public String removeCycle(String name) {
		// Only the first "(...)" is cut out. A "(" with no ")" after it leaves the name unchanged.
		int i = name.indexOf('(');
		int j = i < 0 ? -1 : name.indexOf(')', i);
		return j < 0 ? name : name.substring(0, i) + name.substring(j + 1);
	}

	public MemoryDumpModule dumpMemory(long address, int length) throws IOException {
		// The address goes out in octal, so 64 is sent as "100". Two hex digits make one byte, so
		// 2 words of 5 bytes come back as 20 digits and 10 bytes. No record gives an empty dump.
		Reply r = control.request("DUMP", Long.toOctalString(address), Integer.toString(length));
		String hex = r.data.isEmpty() ? "" : r.data.get(0)[0];
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new MemoryDumpModule(bytes);
	}

	public AllVariables getVariables(ProgramPoint point) throws IOException {
		return new AllVariables(VariableInfo.set(control.request("VARS", at(point)).data));
	}

	/** The members of the structure at sddOffset, for the element of the enclosing arrays given as "(i)(j)". */
	public AllVariables getStructureInfoInArray(String sddOffset, String dims) throws IOException {
		return new AllVariables(VariableInfo.set(control.request("STRUCT", sddOffset, dims).data));
	}

	/** The variable an expression names at the point; its error messages say why when there is none. */
	public VariableInfo getVariable(String expression, ProgramPoint point) {
		List<String[]> data;
		// An I/O failure becomes a single E record, so the caller always gets a VariableInfo whose
		// errors say why.
		try {
			data = control.request("VAR", at(point, expression)).data;
		} catch (IOException e) {
			data = new ArrayList<String[]>();
			data.add(new String[] { "E", e.getLocalizedMessage() });
		}
		VariableInfo set = VariableInfo.set(data);
		// With no variable record, the set itself is returned with the E messages. Otherwise only
		// the first variable is returned, and the set's errors are not.
		return set.getSubVariables().isEmpty() ? set : set.getSubVariables().get(0);
	}

	/** Elements ll..ul of the array name (outer subscripts given), as "&~&v1&~&v2...". */
	public OneVarValue getArrayValues(String name, int ll, int ul, int isString, ProgramPoint point)
			throws IOException {
		// Arguments go in the order name, ll, ul, isString, then the point's five fields.
		return new OneVarValue(text("ARRAY",
				at(point, name, Integer.toString(ll), Integer.toString(ul), Integer.toString(isString))));
	}

	public OneVarValue getOneValue(String name, ProgramPoint point) throws IOException {
		return new OneVarValue(text("VALUE", at(point, name)));
	}

	public OneVarValue getCString(String name, int count, ProgramPoint point) throws IOException {
		return new OneVarValue(text("CSTRING", at(point, name, Integer.toString(count))));
	}

	public String changeVariable(String segmentedName, String value, String omElt, String omPart, int block)
			throws IOException {
		return text("CHANGE", segmentedName, value, omElt, omPart, Integer.toString(block));
	}

	public String setVariableTrap(String variable, int trapNumber, String omElt, String omPart, int block)
			throws IOException {
		return text("TRAP", variable, Integer.toString(trapNumber), omElt, omPart, Integer.toString(block));
	}

	public String removeTrapChange(int trapNumber) throws IOException {
		return text("REMTRAP", Integer.toString(trapNumber));
	}

	public String setBrkpt(String omElt, String srcElt, String line) throws IOException {
		String reply = text("SETBRK", omElt, srcElt, line);
		// A non-empty reply is also kept as the connection's last error message.
		if (!reply.isEmpty())
			control.conn.setLastErrorMessage(reply);
		return reply;
	}

	public String removeBrkpt(String omElt, String srcElt, String line) throws IOException {
		String reply = text("REMBRK", omElt, srcElt, line);
		if (!reply.isEmpty())
			control.conn.setLastErrorMessage(reply);
		return reply;
	}

	public OS2200RegisterSets getRegisterSets() throws IOException {
		OS2200RegisterSets sets = new OS2200RegisterSets();
		// The first field of each record names the set; the rest are its values, in order.
		for (String[] f : control.request("REGS").data) {
			Vector<String> values = new Vector<String>();
			for (int i = 1; i < f.length; i++)
				values.add(f[i]);
			sets.getSets().put(f[0], values);
		}
		return sets;
	}

	public String getPadsLibProcLevel() throws IOException {
		return text("LIBPROCLEVEL");
	}

	/** Source element as the host names it (e.g. "HELLO/COB") to its full name ("TEST*SRC.HELLO/COB"). */
	public Hashtable<String, String> getOMSDD(String omElt) throws IOException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// If a source name is repeated, the later full name replaces the earlier.
		for (String[] f : control.request("OMSDD", omElt).data)
			table.put(f[0], f[1]);
		return table;
	}
}
