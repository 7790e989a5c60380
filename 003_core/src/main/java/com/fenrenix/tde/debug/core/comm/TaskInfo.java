package com.fenrenix.tde.debug.core.comm;

/**
 * One task (activity) of the program: its id, whether it waits at a PADS command or executes, and
 * the linking system id shown as its name. On the wire: id, STOPPED|RUNNING, linking id.
 */
public class TaskInfo {
	public enum TaskState {
		/**
		 * STOPPED on the wire is PadsCommand, RUNNING is Exectuing.
		 */
		PadsCommand, Exectuing
	}

	private final String taskID;
	private final TaskState taskState;
	/**
	 * Shown as the task's name instead of the id.
	 */
	private final String linkingSystemID;

	TaskInfo(String taskID, TaskState taskState, String linkingSystemID) {
		this.taskID = taskID;
		this.taskState = taskState;
		this.linkingSystemID = linkingSystemID;
	}

	public String getTaskID() {
		return taskID;
	}

	public TaskState getTaskState() {
		return taskState;
	}

	public String getLinkingSystemID() {
		return linkingSystemID;
	}
}
