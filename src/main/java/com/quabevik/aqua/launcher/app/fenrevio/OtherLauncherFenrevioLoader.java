/*
 * Supplies the workspace given at construction through a SequentialWorkExecuter rather than
 * reading any data itself. Each loadFenrevio call builds a new executer and queues a single work.
 * That work stores a preset WorkspaceDisplayOptions and the stored workspace as named results in
 * the ExecuteContext. The caller's listener is attached before the executer starts.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;

import com.quabevik.aqua.launcher.app.WorkspaceDisplayOptions;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.ExecuteContext;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.Work;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.WorkExecuterListener;

/**
 * Hands an existing workspace to the listener with fixed display options instead of loading
 * fenrevio files.
 */
public class OtherLauncherFenrevioLoader implements FenrevioLoader {
	
	/**
	 * Replaced on every loadFenrevio call, so only the executer from the latest call is kept here.
	 */
	private SequentialWorkExecuter executer;
	
	private Context context;
	private Workspace workspace;
	
	public OtherLauncherFenrevioLoader(Context context, Workspace workspace) {
		this.context = context;
		this.workspace = workspace;
	}
	
	@Override
	public void loadFenrevio(WorkExecuterListener listener) {
		executer = new SequentialWorkExecuter();
		
		SendAfterDataSetWork sendDataSetWork = new SendAfterDataSetWork();
		executer.queueWork(sendDataSetWork);
		
		// The listener is attached after queuing but before startWorks, so it is in place before
		// the work can run.
		executer.setWorkExecuterListener(listener);
		executer.startWorks();
	}

	@Override
	public String getFenrevioId() {
		// A workspace taken from another launcher has no fenrevio id, so this is always null.
		return null;
	}
	
	class SendAfterDataSetWork implements Work {

		@Override
		public void run(ExecuteContext executeContext) {
			WorkspaceDisplayOptions workspaceDisplayOptions = new WorkspaceDisplayOptions();
			workspaceDisplayOptions.setCycleMode(true);
			workspaceDisplayOptions.setDisplayMode(0);
			workspaceDisplayOptions.setDockShown(true);
			workspaceDisplayOptions.setIndicatorShown(true);
			workspaceDisplayOptions.setLabelShown(true);
			workspaceDisplayOptions.setStatusbarShown(true);
			
			// Results are stored under string keys, so whatever reads them must use these exact
			// keys.
			executeContext.setResult("workspace_display_options", workspaceDisplayOptions);
			executeContext.setResult("workspace", workspace);
		}
		
	}

}
