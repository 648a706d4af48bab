// Stand-in for Android's native PDF renderer, which Robolectric lacks: a Robolectric shadow of
// PdfRenderer that reads the document with Apache PDFBox.
package pdfrenderer

import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    private var pageCount = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) = __constructor__(input, null)

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor, params: LoadParams?) {
        // Only the page count is kept and the descriptor isn't held, so closing the renderer
        // leaves it open, unlike Android's renderer.
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        try {
            Loader.loadPDF(bytes, params?.password ?: "").use { pageCount = it.numberOfPages }
        } catch (e: InvalidPasswordException) {
            throw SecurityException("password required or incorrect", e)
        }
    }

    @Implementation
    fun getPageCount() = pageCount
}
