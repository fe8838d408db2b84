// Stand-in for PDFNet's ToolManager: holds no tools; PDFViewCtrl only takes it.
package pdftron.PDF.Tools;

public class ToolManager {
	public ToolManager() {
	}
}
