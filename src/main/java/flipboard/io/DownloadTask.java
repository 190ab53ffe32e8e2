/*
 * Base for download listeners that carry a priority; setting it asks the attached download, if
 * any, to update its priority.
 */
package flipboard.io;

import flipboard.toolbox.MessageListener;

public abstract class DownloadTask
        implements MessageListener {

	public DownloadTask() {
	    this(0);
	}

	public DownloadTask(int priority) {
		this.priority = priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
		if (this.download != null) {
			this.download.updatePriority();
		}
	}

	public Download download;
	protected int priority;

}
