// Stand-in for the PDF viewer plugin's document handler and session: the handler keeps each open
// document under its id, and opens password-protected files through API 35's LoadParams.
package pdfviewer

import android.content.Context
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

class PdfDocumentHandler(@JvmField val context: Context) {
    @JvmField val documents = HashMap<String?, PdfDocumentSession>()

    companion object {
        @JvmStatic fun openWithPassword(descriptor: ParcelFileDescriptor, password: String) =
            PdfRenderer(descriptor, LoadParams.Builder().setPassword(password).build())
    }
}

class PdfDocumentSession {
    var renderer: PdfRenderer? = null
    var descriptor: ParcelFileDescriptor? = null
}
