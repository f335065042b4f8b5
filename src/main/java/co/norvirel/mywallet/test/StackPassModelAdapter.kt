/*
 * Shows wallet passes as a stack of cards, with every card except the last drawn as a header-only
 * card and the last as a full card. getItemViewType chooses the layout and onCreateView builds the
 * matching holder. Each bindView first loads the pass's localized strings into passString_obj,
 * which the field helpers and presenters then read, so the load must finish before the holder
 * binds. The full card hands its primary fields, barcode and app details to presenters, and those
 * presenters reply through the holder's callback methods.
 */
package co.norvirel.mywallet.test

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.norvirel.mywallet.Presenter.AppDetailPresenter
import co.norvirel.mywallet.Presenter.BarcodePresenter
import co.norvirel.mywallet.Presenter.PrimaryFieldsPresenter
import co.norvirel.mywallet.R
import co.norvirel.mywallet.Util.MyLog
import co.norvirel.mywallet.Util.ParsePassFields
import co.norvirel.mywallet.cardstack.CardStackView
import co.norvirel.mywallet.cardstack.StackAdapter
import co.norvirel.mywallet.helper.PassHelper
import co.norvirel.mywallet.model.PassBarcodeModel
import co.norvirel.mywallet.model.DetailAppModel
import co.norvirel.mywallet.model.PassModel
import co.norvirel.mywallet.widget.Fieldsitem
import co.norvirel.mywallet.widget.FieldsitemHeader

import com.bumptech.glide.Glide

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import org.json.JSONObject

class StackPassModelAdapter(context: Context, widthHeader: Int) :
    StackAdapter<PassModel>(context, widthHeader) {

    /**
     * Holds the strings of the pass bound most recently, or null. bindView overwrites it before
     * each holder binds, and every field lookup in this adapter reads it.
     */
    private var passString_obj: JSONObject? = null

    override fun onCreateView(parent: ViewGroup?, viewType: Int): CardStackView.ViewHolder {

        // View type 1 is the header-only card and 0 is the full card, matching the values that
        // getItemViewType returns.
        return if (viewType == 1) {
            val view = layoutInflater.inflate(R.layout.fragment_pass_stack_store_card, parent, false)
            StackStorecardHeaderViewHolder(view)
        } else {
            val view = layoutInflater.inflate(
                R.layout.fragment_pass_stack_store_card_last,
                parent,
                false
            )
            StackStorecardViewHolder(view)
        }
    }

    /**
     * With null data, passString_obj is cleared and neither holder binds anything.
     */
    override fun bindView(data: PassModel?, position: Int, holder: CardStackView.ViewHolder?) {
        passString_obj = if (data == null) null
        else getPassStringObj(data)

        // Each when block matches only its own holder class, so at most one of the two binding
        // calls runs for a given holder.
        when (holder) {
            is StackStorecardHeaderViewHolder -> if (data == null) {
                return
            } else {
                holder.onBindStorecardHeaderItem(data, widthHeader)
            }
        }

        when (holder) {
            is StackStorecardViewHolder -> if (data == null) {
                return
            } else {
                holder.onBindStorecardItem(data, widthHeader)
            }
        }
    }

    /**
     * With itemCount 3, positions 0 and 1 give 1 and position 2 gives 0. With itemCount 1, the
     * single card gets type 0 and is shown in full.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < itemCount - 1) {
            1
        } else {
            0
        }
    }

    private fun setImageLogo(
        imageLogo: ImageView,
        path: String
    ) {
        // The image loads asynchronously through Glide with the memory cache left enabled, so this
        // call returns before the logo appears.
        Glide.with(context)
            .load(path)
            .skipMemoryCache(false)
            .into(imageLogo)
    }

    private fun setHeaderView(
        headerFrields: String,
        layout_header: LinearLayout,
        labelColor: Int,
        foregroundColor: Int,
        widthHeader: Int
    ) {
        // Integer division runs before the multiply, so widthHeader 1080 gives 108 * 4 = 432. A
        // widthHeader of 25 gives 2 * 4 = 8.
        val fieldWidth = widthHeader / 10 * 4
        // When the header has no fields, the row is hidden instead of being filled.
        if (checkPassField(headerFrields)) {
            val passFields = ParsePassFields().getPassFields(headerFrields, passString_obj)
            FieldsitemHeader().setViewAllFields(
                context,
                layout_header,
                passFields,
                fieldWidth,
                R.layout.custom_item_header,
                labelColor,
                foregroundColor
            )
        } else {
            layout_header.visibility = View.GONE
        }
    }

    /**
     * Returns false for null or empty input without parsing. Otherwise it parses the fields
     * against passString_obj and reports whether at least one field came back.
     */
    private fun checkPassField(passField: String?): Boolean {
            if (passField == null || passField == ""){
                    return false
            }
            val passFields = ParsePassFields().getPassFields(passField, passString_obj)
                return passFields != null && passFields.size > 0

    }

    private fun setFrieldsView(layout: LinearLayout, frields: String,labelColor: Int,foregroundColor: Int) {
        // When there are no fields, the layout is left unchanged, with no hiding and no clearing.
        if(checkPassField(frields)){
            val arrayFields = ParsePassFields().getPassFields(frields, passString_obj)
            // Wait for layout so the row width is known
            layout.post(object : Runnable{
                override fun run() {
                    Fieldsitem().setViewAllFields(context,layout,arrayFields,layout.width,R.layout.custom_item_3,labelColor,foregroundColor)
                }

            })
        }
    }


    /**
     * Builds a lookup object only for multi-language passes, and returns null for any other pass.
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private fun getPassStringObj(passModel: PassModel): JSONObject? {
        var obj: JSONObject? = null
        if (passModel.is_multi_lang) {
            val path = PassHelper.getLocalizeFile(passModel.path_file)
            try {
                // pass.strings is read from the localized directory that PassHelper returns for
                // the pass file path.
                val file = File(path,"pass.strings")
                val fileData = FileInputStream(file)
                val streamReader = BufferedReader(InputStreamReader(fileData))
                val builder = StringBuilder()
                var inputString: String? = ""
                // readLine strips line endings, so the lines are joined with no separator between
                // them. This still parses because each entry ends with ';'.
                while (streamReader.readLine()?.also { inputString = it } != null) {
                    builder.append(inputString)
                }
                streamReader.close()
                fileData.close()

                val s = builder.toString()
                // A file whose text contains "main language" gives null, so its fields are looked
                // up without localized strings.
                if(s.contains("main language")){
                    return null
                }

                // Turn the "key" = "value"; strings file into a JSON object. Only the = and ; between
                // the quoted strings change, so a value keeps its own = and ;.
                val s1 = s.replace(Regex("\"\\s*=\\s*\""), "\":\"")
                val s2 = s1.replace(Regex("\"\\s*;"), "\",")
                // Drops the last character, which must be the comma made from the final ';'. For
                // "a" = "b";"c" = "d"; the result is {"a":"b","c":"d"}. An empty file gives a
                // substring end of -1, which throws and is caught, leaving null.
                val s3 = s2.substring(0, s2.length - 1)
                // Wrapping the text in braces turns the comma-separated pairs into one JSON
                // object.
                val s4 = "{$s3}"

                obj = JSONObject(s4)
            } catch (e: Exception) {
                MyLog.e("pass_log", "read passString File : " + e.message)
            }

        }
        return obj
    }

    /**
     * Binds the compact card, which shows only the background, the logo and the header fields.
     */
    inner class StackStorecardHeaderViewHolder(itemView: View) : CardStackView.ViewHolder(itemView) {

        fun onBindStorecardHeaderItem(passModel: PassModel, widthHeader: Int) {
            // The store-card drawable is filled with the pass background colour and given a
            // 1-pixel stroke in the foreground colour.
            val drawable = ContextCompat.getDrawable(this.itemView.context, R.drawable.bg_store_card) as GradientDrawable?
            drawable?.setColor(passModel.backgroundcolor)
            drawable?.setStroke(1, passModel.foregroundcolor)
            this.itemView.findViewById<LinearLayout>(R.id.passView)
                .setBackground(drawable)

            val uri = passModel.path_file
            val path = PassHelper.getLocalizeFile(uri)
            // No separator is added between the directory and "logo.png", so the path has to end
            // with one.
            setImageLogo(this.itemView.findViewById<ImageView>(R.id.logoImage), "${path}logo.png")

            setHeaderView(passModel.headeerFields, this.itemView.findViewById<LinearLayout>(R.id.layout_header), passModel.labelcolor, passModel.foregroundcolor, widthHeader)
        }

    }

    /**
     * Binds the full card and receives the results of the primary-field, barcode and app-detail
     * presenters.
     */
    inner class StackStorecardViewHolder(itemView: View) :
        CardStackView.ViewHolder(itemView), PrimaryFieldsPresenter.PrimaryFieldsPresenterCallback,
        BarcodePresenter.BarcodePresenterCallback, AppDetailPresenter.AppDetailCallback {

        private lateinit var primaryFieldsPresenter : PrimaryFieldsPresenter
        private lateinit var barcodePresenter: BarcodePresenter
        private lateinit var appDetailPresenter : AppDetailPresenter

        private lateinit var layout_primary_view : LinearLayout

        private lateinit var barcodeImageView : ImageView
        private lateinit var barcodeLabelView : TextView
        private lateinit var button_appIconView : RelativeLayout
        private lateinit var appIconView : ImageView


        fun onBindStorecardItem(passModel: PassModel, widthHeader: Int) {
            // New presenters are created on every bind, each with this holder as its callback.
            primaryFieldsPresenter = PrimaryFieldsPresenter(this)
            barcodePresenter = BarcodePresenter(this)
            appDetailPresenter = AppDetailPresenter(this)

            // These views are stored in fields because the callback methods run later and use
            // them.
            layout_primary_view = this.itemView.findViewById<LinearLayout>(R.id.layout_primary)
            barcodeImageView = this.itemView.findViewById<ImageView>(R.id.barcodeImage)
            barcodeLabelView = this.itemView.findViewById<TextView>(R.id.barcodeLabel)
            button_appIconView = this.itemView.findViewById<RelativeLayout>(R.id.button_appIcon)
            appIconView = this.itemView.findViewById<ImageView>(R.id.appIcon)


            val drawable = ContextCompat.getDrawable(this.itemView.context, R.drawable.bg_store_card) as GradientDrawable?
            drawable?.setColor(passModel.backgroundcolor)
            drawable?.setStroke(1, passModel.foregroundcolor)
            this.itemView.findViewById<LinearLayout>(R.id.passView)
                .setBackground(drawable)

            val uri = passModel.path_file
            val path = PassHelper.getLocalizeFile(uri)




            setImageLogo(this.itemView.findViewById<ImageView>(R.id.logoImage), "${path}logo.png")

            setHeaderView(passModel.headeerFields,this.itemView.findViewById<LinearLayout>(R.id.layout_header),passModel.labelcolor,passModel.foregroundcolor, widthHeader)

            //primaryView
            if(passModel.passtype == "boardingPass"){
                primaryFieldsPresenter.onPrimaryFirldsBoarding(this.itemView.context,passModel,path,passString_obj,false)
            }else if(passModel.passtype == "generic"){
                primaryFieldsPresenter.onPrimaryFirldsGeneric(this.itemView.context,passModel,path,passString_obj,false)
            }else{
                primaryFieldsPresenter.onPrimaryFirldsStorecard(this.itemView.context,passModel,path,passString_obj,false)
            }

            // For boardingPass, auxFields fill layout_secondary and secondaryFields fill
            // layout_auxiliary. Every other type places them the other way round.
            if(passModel.passtype == "boardingPass") {
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_secondary),
                    passModel.auxFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_auxiliary),
                    passModel.secondaryFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
            }else{
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_secondary),
                    passModel.secondaryFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_auxiliary),
                    passModel.auxFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )

            }

            if(passModel.passtype == "boardingPass") {
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_secondary),
                    passModel.auxFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_auxiliary),
                    passModel.secondaryFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
            }else{
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_secondary),
                    passModel.secondaryFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )
                setFrieldsView(
                    this.itemView.findViewById<LinearLayout>(R.id.layout_auxiliary),
                    passModel.auxFields,
                    passModel.labelcolor,
                    passModel.foregroundcolor
                )

            }

            // The barcode presenter reports back through onBarcodePresenterSuccess or
            // oonBarcodePresenterFail.
            barcodePresenter.onBarcode(this.itemView.context,passModel.barcode,"",passModel.voided,passModel.expirationDate)

            // App details are requested only when the identifier is non-empty, and the result
            // arrives through onSuccessCallback or onFailCallback.
            if(passModel.associatedplayidentifiers != ""){
                appDetailPresenter.getJsonAppDetail(this.itemView.context,passModel.associatedplayidentifiers)
                appDetailPresenter.getAppDetail(this.itemView.context,passModel.associatedplayidentifiers)
            }

            // The info button is tinted with the pass foreground colour so that it matches the
            // card's text.
            this.itemView.findViewById<ImageView>(R.id.infoBtn).setColorFilter(passModel.foregroundcolor)
        }

        override fun onPrimaryFieldsPresenterLayout(view: View?) {
            // Clearing the row first means each call leaves exactly the one view the presenter
            // supplied.
            layout_primary_view.removeAllViews()
            layout_primary_view.addView(view)
        }

        override fun onBarcodePresenterSuccess(
            barcodeModel: PassBarcodeModel?,
            barcode: Bitmap?,
            color : Int?
        ) {
            barcodeImageView.setImageBitmap(barcode)
            barcodeLabelView.text = barcodeModel!!.altText
            // color is treated as a colour resource id and resolved through ContextCompat. A null
            // barcodeModel or color throws at the !! operators.
            barcodeLabelView.setTextColor(ContextCompat.getColor(context, color!!))
            // The label is hidden when the alt text is empty, after that empty text has already
            // been set.
            if(barcodeModel.altText == "")barcodeLabelView.visibility = View.GONE
        }

        override fun oonBarcodePresenterFail() {
            // Only the image is hidden, and the label keeps whatever text it had before.
            barcodeImageView.visibility = View.GONE
        }

        override fun onSuccessCallback(detailAppModel: DetailAppModel?) {
            // The app button is made visible before the icon loads, and the icon is fetched
            // through Glide from the returned image value.
            button_appIconView.visibility = View.VISIBLE
            Glide.with(context)
                .load(detailAppModel!!.image)
                .skipMemoryCache(false)
                .into(appIconView)
        }

        override fun onFailCallback(message: String?) {

        }

    }

}
