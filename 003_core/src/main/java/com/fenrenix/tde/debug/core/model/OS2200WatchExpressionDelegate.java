package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;

/**
 * Evaluates watch expressions for the OS2200 debug model. A result is
 * only produced for a suspended stack frame; the value is looked up
 * through the frame and handed to the listener.
 */
public class OS2200WatchExpressionDelegate implements IWatchExpressionDelegate {

	public OS2200WatchExpressionDelegate() {
		OS2200CorePlugin.logger.debug("watch exp delegate created");
	}

	public void evaluateExpression(String expression, IDebugElement context,
			IWatchExpressionListener listener) {
		// Elements from other debug models are ignored and the listener is never called. The
		// listener is likewise not called for threads, targets, or frames that are not suspended.
		if (context.getModelIdentifier().equals("com.fenrenix.tde.debug.os2200")) {
			OS2200CorePlugin.logger.debug("watch expression "+ expression);
			OS2200DebugElement os2context = (OS2200DebugElement) context;
			if (os2context instanceof OS2200StackFrame) {
				OS2200StackFrame os2SF = (OS2200StackFrame) os2context;
				if ((os2SF.isSuspended()) && (!os2SF.isDead())) {
                    // The frame's lookup supplies the VariableInfo whose error messages fill the
                    // result.
                    OS2200Value varValue = os2SF.getVariable(expression);
					// varInfo is obtained in getVariable
					OS2200WatchExpressionResult watchResult = new OS2200WatchExpressionResult(
							os2SF.fTarget, varValue);
					watchResult.setExpressionText(expression);
					listener.watchEvaluationFinished(watchResult);
					return;
				}
			}
			// Returns without notifying the listener, so no result is shown.
			if (os2context instanceof OS2200Thread) {
                // threads are not evaluated
				OS2200Thread thread = (OS2200Thread) os2context;
				return;
			}
			if (os2context instanceof OS2200DebugTarget) {
				// targets are not evaluated
				OS2200DebugTarget target = (OS2200DebugTarget) os2context;

				return;
			}
		}

	}
}
