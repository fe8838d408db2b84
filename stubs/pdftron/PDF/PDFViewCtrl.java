// Stand-in for PDFNet's PDFViewCtrl: an empty view; nothing is rendered and the rendering listener
// is never called.
package pdftron.PDF;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import pdftron.PDF.Tools.ToolManager;

/**
 * Setters ignore their arguments, unlike PDFNet, where setPagePresentationMode changes page layout
 * and setToolManager attaches touch tools.
 */
public class PDFViewCtrl extends View {

	public interface RenderingListener {
		void onRenderingStarted();
		void onRenderingFinished();
	}

	public PDFViewCtrl(Context context) {
		super(context);
	}

	public PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDoc(PDFDoc doc) {
	}

	public void setToolManager(ToolManager toolManager) {
	}

	public void setPagePresentationMode(int mode) {
	}

	public void setHighlightFields(boolean highlight) {
	}

	public void setCaching(boolean caching) {
	}

	public void setRenderedContentCacheSize(long sizeMb) {
	}

	public void setRenderingListener(RenderingListener listener) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	public void purgeMemory() {
	}
}
