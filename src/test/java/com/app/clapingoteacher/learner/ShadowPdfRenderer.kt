/*
 * Replaces PdfRenderer and its Page under Robolectric so a PDF viewer can run. The constructor
 * reads the whole file and counts its page objects, openPage builds a Page whose shadowed
 * constructor does nothing, and each page reports a fixed size while render draws nothing. Both
 * classes must be listed in @Config shadows, as LearnerTest does.
 */
package com.app.clapingoteacher.learner

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.io.FileInputStream

/** Android's PdfRenderer needs a native library Robolectric lacks: pages are counted from the file. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject lateinit var real: PdfRenderer
    private var pages = 0
    private var input: ParcelFileDescriptor? = null

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        // ISO_8859_1 turns each byte into exactly one character, so binary streams inside the PDF
        // cannot break the decoding.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // The (?!s) skips /Type /Pages, the page tree node, so only leaf pages are counted.
        pages = Regex("/Type\\s*/Page(?!s)").findAll(text).count()
    }

    @Implementation fun getPageCount() = pages

    /**
     * Shadow.newInstance calls Page's (PdfRenderer, int) constructor, which ShadowPage turns into
     * a no-op.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = Shadow.newInstance(PdfRenderer.Page::class.java,
        arrayOf(PdfRenderer::class.java, Int::class.javaPrimitiveType), arrayOf(real, index))

    /**
     * Closes the descriptor the constructor was given, so the file is released when the viewer
     * closes the renderer.
     */
    @Implementation fun close() { input?.close() }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {}
        @Implementation fun getWidth() = 612
        @Implementation fun getHeight() = 792
        @Implementation fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {}
        @Implementation fun close() {}
    }
}
