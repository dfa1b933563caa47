/*
 * Finds the PDF file on an IO thread and renders every page to a screen-wide bitmap. Back on the
 * main thread it hides the spinner and stacks one ImageView per page, or shows the error text.
 * pdfFile chooses between an existing local file, a given address and the tile's FileName, and
 * downloads any non-local source into the cache. renderPages owns the descriptor, the renderer and
 * each page, and closes them even when rendering fails.
 */
package org.welvoria.school.view.fragment.content

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.constants.FILE_NAME
import java.io.File
import java.net.URL

/**
 * Shows a PDF page by page with PdfRenderer. content is a local file path or an address; without
 * one, the tile's FileName is downloaded from the file host into the cache first.
 */
class PdfRenderFragment : BaseFragment() {

    companion object {
        fun newInstance(tile: TileAdapterModel, content: String?): PdfRenderFragment {
            val fragment = PdfRenderFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("tileData", tile)
                putString("content", content)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_pdf_render, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tile = requireArguments().getSerializable("tileData") as TileAdapterModel
        val content = requireArguments().getString("content")
        val pages = view.findViewById<LinearLayout>(R.id.ll_pdf_pages)
        // Read on the main thread before switching to IO; every page bitmap is this many pixels
        // wide.
        val width = resources.displayMetrics.widthPixels
        viewLifecycleOwner.lifecycleScope.launch {
            val bitmaps = withContext(Dispatchers.IO) {
                // Any exception or out-of-memory error from the download or the rendering becomes
                // null, and the page then shows the error text instead of crashing.
                try {
                    renderPages(pdfFile(tile, content), width)
                } catch (e: Exception) {
                    null
                } catch (e: OutOfMemoryError) {
                    null
                }
            }
            view.findViewById<ProgressBar>(R.id.pv_pdf_loading).visibility = View.GONE
            if (bitmaps == null) {
                view.findViewById<TextView>(R.id.tv_pdf_error).visibility = View.VISIBLE
                return@launch
            }
            // All page bitmaps are held in memory at once and added in page order.
            for (bitmap in bitmaps) {
                val page = ImageView(requireContext())
                page.adjustViewBounds = true
                page.setImageBitmap(bitmap)
                pages.addView(page)
            }
        }
    }

    private fun pdfFile(tile: TileAdapterModel, content: String?): File {
        // A path that exists on disk is used as is, without copying.
        if (!content.isNullOrEmpty() && File(content).exists()) return File(content)
        // content counts as an address only when it is non-empty, is not the literal text "null"
        // and does not start a JSON object. Otherwise FILE_NAME is read from the tile's eventData,
        // so content starting with "{" falls back to the tile's FileName.
        val address = if (!content.isNullOrEmpty() && content != "null" && !content.trim().startsWith("{"))
            content else getDataFromString(tile.eventData, FILE_NAME)
        // Named by the tile's serverId, so a second download for the same tile overwrites the
        // earlier file.
        val file = File(requireContext().cacheDir, "pdf_${tile.serverId}.pdf")
        // A blocking network read; it runs off the main thread only because onViewCreated calls it
        // inside the IO dispatcher.
        URL(address.getFullUrl()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    private fun renderPages(file: File, width: Int): List<Bitmap> {
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // If the renderer cannot be built, for example when the file is not a PDF, the descriptor
        // is closed here. A built PdfRenderer takes ownership of it and closes it in its own
        // close.
        val renderer = try {
            PdfRenderer(descriptor)
        } catch (e: Exception) {
            descriptor.close()
            throw e
        }
        try {
            return (0 until renderer.pageCount).map { index ->
                val page = renderer.openPage(index)
                try {
                    // The height keeps the page's aspect ratio in whole pixels: a 612 by 792 page
                    // at width 1080 gives 1080*792/612 = 1397.
                    val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                    // Rendering does not paint a background, so the white fill gives the paper
                    // colour behind the page content.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bitmap
                } finally {
                    // PdfRenderer allows one open page at a time, so each page is closed before
                    // the next openPage.
                    page.close()
                }
            }
        } finally {
            renderer.close()
        }
    }
}
