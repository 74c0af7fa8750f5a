// Stands in for android-pdf-viewer's ScrollHandle (com.github.barteksc.pdfviewer); the stand-in
// PDFView draws no scroll handle.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
