/*
 * Draws a one-page A4 invoice for a ServiceOrder onto an Android PdfDocument canvas, saves it in
 * the app's downloads folder, then offers it to PDF viewers through a FileProvider URI. One method
 * does the work in a fixed order: start the page, draw with two Paint objects that are restyled
 * before each block, finish the page, write and close the document, show a toast, then launch a
 * chooser. Any Exception on the way is caught, logged and shown in a toast rather than thrown to
 * the caller.
 */
package com.example.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.widget.Toast

import androidx.core.content.FileProvider

import com.example.model.ServiceOrder

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PdfInvoiceHelper {
    fun generateAndOpenInvoicePdf(context: Context, order: ServiceOrder) {
        try {
            // Standard A4 size in points: 595 x 842
            val pageWidth = 595
            val pageHeight = 842
            val document = PdfDocument()
            // Sizes are in PostScript points of 1/72 inch, so 595 x 842 is about 210 x 297 mm; the
            // third argument is the page number.
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
            val page = document.startPage(pageInfo)

            val canvas = page.canvas
            // paint fills shapes and draws lines, while textPaint keeps its color, size and
            // typeface between calls, so each text block sets all three first; leaving one out
            // would reuse the previous block's style.
            val paint = Paint()
            val textPaint = Paint()

            // 1. Draw Header Background
            paint.color = Color.parseColor("#0F172A") // Slate Dark
            // This dark band spans y 0 to 100, so the white and muted header text drawn at
            // baselines 45 and 68 lands inside it.
            canvas.drawRect(0f, 0f, pageWidth.toFloat(), 100f, paint)

            // 2. Draw Studio Branding
            textPaint.color = Color.WHITE
            textPaint.textSize = 22f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("SAMPLE STUDIO", 30f, 45f, textPaint)

            textPaint.textSize = 12f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            textPaint.color = Color.parseColor("#94A3B8") // Muted text
            canvas.drawText("App & Web Development Agency | Support: +91 90000 00000", 30f, 68f, textPaint)

            // Draw Invoice # Tag
            paint.color = Color.parseColor("#2563EB") // Primary Blue
            // The blue tag spans x 460 to 565 and y 30 to 65; "INVOICE" is drawn with its baseline
            // at y 53 so the text sits inside the tag.
            canvas.drawRoundRect(460f, 30f, 565f, 65f, 8f, 8f, paint)
            textPaint.color = Color.WHITE
            textPaint.textSize = 14f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("INVOICE", 482f, 53f, textPaint)

            // 3. Draw Billed To / Details Section
            textPaint.color = Color.parseColor("#64748B") // Slate 500
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("BILLED TO:", 30f, 140f, textPaint)
            canvas.drawText("INVOICE DETAILS:", 350f, 140f, textPaint)

            textPaint.color = Color.parseColor("#0F172A") // Slate 900
            textPaint.textSize = 13f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(order.clientName, 30f, 160f, textPaint)

            textPaint.color = Color.parseColor("#334155") // Slate 700
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            canvas.drawText("Phone: ${order.clientPhone}", 30f, 178f, textPaint)
            canvas.drawText("Client ID: ${order.clientId}", 30f, 194f, textPaint)

            // A null createdAt falls back to the current time. The default locale sets the
            // language of the month name and AM/PM marker.
            val dateStr = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                .format(Date(order.createdAt ?: System.currentTimeMillis()))

            textPaint.color = Color.parseColor("#0F172A")
            textPaint.textSize = 12f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("Invoice No: ${order.invoiceNumber}", 350f, 160f, textPaint)

            textPaint.color = Color.parseColor("#334155")
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            canvas.drawText("Date: $dateStr", 350f, 178f, textPaint)
            canvas.drawText("Payment Status: ${order.paymentStatus}", 350f, 194f, textPaint)

            // 4. Table header row
            paint.color = Color.parseColor("#F1F5F9")
            canvas.drawRoundRect(30f, 230f, 565f, 260f, 6f, 6f, paint)

            textPaint.color = Color.parseColor("#1E293B")
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("SERVICE DESCRIPTION", 45f, 250f, textPaint)
            canvas.drawText("AMOUNT (INR)", 460f, 250f, textPaint)

            // Service Title
            textPaint.color = Color.parseColor("#0F172A")
            textPaint.textSize = 13f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(order.serviceTitle, 45f, 290f, textPaint)

            textPaint.color = Color.parseColor("#475569")
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            // A blank or whitespace-only purpose is replaced by the generic service line.
            val descText = if (order.projectPurpose.isNotBlank()) "Requirement: ${order.projectPurpose}" else "Standard Development Service"
            canvas.drawText(descText, 45f, 310f, textPaint)

            // Price
            textPaint.color = Color.parseColor("#0F172A")
            textPaint.textSize = 13f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // toInt drops the fraction, so a price of 1499.99 prints as ₹1499. The grand total
            // below shows the same single price.
            canvas.drawText("₹${order.priceAmount.toInt()}", 460f, 290f, textPaint)

            // Horizontal Separator
            paint.color = Color.parseColor("#CBD5E1")
            paint.strokeWidth = 1f
            canvas.drawLine(30f, 340f, 565f, 340f, paint)

            // Summary Total
            textPaint.color = Color.parseColor("#64748B")
            textPaint.textSize = 11f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            canvas.drawText("Payment Method: ${order.paymentMethod}", 45f, 370f, textPaint)

            textPaint.color = Color.parseColor("#2563EB")
            textPaint.textSize = 16f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("Grand Total: ₹${order.priceAmount.toInt()}", 380f, 370f, textPaint)

            // 5. Footer
            paint.color = Color.parseColor("#F8FAFC")
            // The footer box spans y 750 to 790, which leaves 52 points before the bottom edge at
            // 842.
            canvas.drawRoundRect(30f, 750f, 565f, 790f, 10f, 10f, paint)

            textPaint.color = Color.parseColor("#475569")
            textPaint.textSize = 10f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("OFFICIAL DIGITAL RECEIPT • SAMPLE STUDIO", 140f, 774f, textPaint)

            // The page must be finished before writeTo; writing while a page is still open throws.
            document.finishPage(page)

            // Save PDF
            val pdfFileName = "SampleStudio_Invoice_${order.invoiceNumber.replace("-", "_")}.pdf"
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // internal files directory is then used instead.
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            val pdfFile = File(directory, pdfFileName)

            // The finally block closes the document even when writeTo fails, and use closes the
            // stream.
            FileOutputStream(pdfFile).use { fos ->
                try { document.writeTo(fos) } finally { document.close() }
            }

            Toast.makeText(context, "Invoice PDF Saved: ${pdfFile.name}", Toast.LENGTH_LONG).show()

            // Open the file
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                pdfFile
            )

            // The read-grant flag lets the viewer open the content URI. NEW_TASK allows the start
            // when context is not an Activity.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val chooser = Intent.createChooser(intent, "Open Invoice PDF")
            // Flags on the wrapped intent do not apply to the chooser itself, so the chooser needs
            // its own NEW_TASK flag.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)

        } catch (e: Exception) {
            e.printStackTrace()
            // localizedMessage can be null, and the toast then shows the word "null".
            Toast.makeText(context, "Error generating Invoice PDF: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }
}
