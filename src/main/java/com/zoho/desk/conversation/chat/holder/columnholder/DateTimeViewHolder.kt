/*
 * A chat row that lets the user pick a date, a time and a time zone, then replies with all three
 * joined by spaces. On bind, the stored layout value is split on spaces and used to fill the three
 * text views, the three AtomicReference buffers and the two Calendars that seed the pickers; an
 * empty value shows today's date, the current time and a zone placeholder. The date picker, the
 * time picker and the searchable zone list dialog each update their own view and buffer. Each then
 * calls MessageSender.sendMessage, but only once all three buffers are non-empty. Only the
 * three-argument bind attaches the click listeners; the four-argument bind refreshes text and
 * editability and keeps whatever listeners are already set.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.MessageModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.MessageSender
import com.zoho.desk.conversation.chat.util.ViewColorizer
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.TimeZoneAdapter
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.ui.datetimepicker.date.ZDDatePickerDialog
import com.zoho.desk.ui.datetimepicker.time.TimePickerDialog
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * messageModel is a var, so the four-argument bind can swap it; the listeners read the property
 * when they fire, so a reply goes out for the model bound most recently.
 */
class DateTimeViewHolder(
    var messageModel: MessageModel,
    view: View,
    val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {

    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val timeView: TextView = itemView.findViewById(R.id.time)
    private val dateTimeLayout: ConstraintLayout = itemView.findViewById(R.id.date_time)
    private val timeZoneView: TextView = itemView.findViewById(R.id.time_zone)
    /**
     * Both stay null until a bind call sets them; updateViews and every send path use !!, so
     * calling them before bind throws.
     */
    private var chatLayout: ChatLayout? = null
    private var layoutDetail: Layout? = null

    /**
     * Each buffer holds the text of one part as last shown; an empty string means that part is not
     * chosen yet, and the send paths check this.
     */
    private val tempZone: AtomicReference<String> = AtomicReference("")
    private val tempDate: AtomicReference<String> = AtomicReference("")
    private val tempTime: AtomicReference<String> = AtomicReference("")
    /**
     * Read by position: [0] is day/month/year, [1] is hours:minutes, [2] is AM or PM, and [3] plus
     * [4] form the zone text.
     */
    private var valueParts = arrayOf<String>()
    /**
     * calendar seeds the date picker and timeCalendar seeds the time picker; parsing and picker
     * results both update them, so a picker reopens on the last value.
     */
    private val calendar = Calendar.getInstance()
    private var timeCalendar = Calendar.getInstance()


    fun bind(layout: Layout, chatLayout: ChatLayout) {
        messageModel.message.chat
        this.chatLayout = chatLayout
        this.layoutDetail = layout
        updateViews()
        bindDateListener()  // Bind the date view listener after updateViews()
        bindTimeListener()
        timeZoneView.setOnClickListener { showTimeZoneDialog() }
        // isEditable sets both enabled and clickable on all three views, so a message that can't
        // be edited ignores taps.
        dateView.isEnabled = messageModel.isEditable
        dateView.isClickable = messageModel.isEditable
        timeView.isEnabled = messageModel.isEditable
        timeView.isClickable = messageModel.isEditable
        timeZoneView.isEnabled = messageModel.isEditable
        timeZoneView.isClickable = messageModel.isEditable
    }

    /**
     * This overload only refreshes; it attaches no listeners, so it depends on an earlier
     * three-argument bind on this holder.
     */
    fun bind(messageModel: MessageModel, layout: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        this.layoutDetail = layout
        this.messageModel = messageModel
        updateViews()
        dateView.isEnabled = messageModel.isEditable
        dateView.isClickable = messageModel.isEditable
        timeView.isEnabled = messageModel.isEditable
        timeView.isClickable = messageModel.isEditable
        timeZoneView.isEnabled = messageModel.isEditable
        timeZoneView.isClickable = messageModel.isEditable
    }

    private fun updateViews() {
        // Splitting on a single space means the zone must stay two words separated by one space to
        // land in [3] and [4].
        valueParts = chatLayout!!.value.split(" ").toTypedArray()

        timeZoneView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        ViewColorizer.applyColors(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            timeZoneView
        )
        // With an empty value tempZone is cleared, so no reply is sent until a zone is picked.
        if (chatLayout!!.value.isEmpty()) {
            timeZoneView.text =
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TIME_ZONE)
            tempZone.set("")
        } else {
            try {
                // With fewer than five parts the index throws and the catch leaves the previous
                // text, which may be from an earlier binding of this recycled view; tempZone then
                // copies that text.
                timeZoneView.text = "${valueParts[3]} ${valueParts[4]}"
            } catch (_: Exception) {
            }
            tempZone.set(timeZoneView.text.toString())
        }

        dateView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        ViewColorizer.applyColors(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            dateView
        )
        if (chatLayout!!.value.isEmpty()) {
            val date = ZDDateUtil.getCurrentDate()
            dateView.text = date
            tempDate.set(date)
        } else {
            try {
                dateView.text = valueParts[0]
                val splitDate =
                    valueParts[0].split("/")
                // The indexed set calls Calendar.set(year, month, day), and Calendar months start
                // at 0, so a month part of 12 becomes 11.
                calendar[splitDate[2].toInt(), splitDate[1].toInt() - 1] = splitDate[0].toInt()
            } catch (_: Exception) {
            }
            tempDate.set(dateView.text.toString())
        }

        timeView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        ViewColorizer.applyColors(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            timeView
        )
        if (chatLayout!!.value.isEmpty()) {
            val time = ZDDateUtil.getCurrentTime()
            timeView.text = time
            tempTime.set(time)
        } else {
            try {
                timeView.text = "${valueParts[1]} ${valueParts[2]}"
                val splitTime =
                    valueParts[1].split(":")
                // The value is on the 12-hour clock, with AM or PM in [2]; the picker listener
                // below also sets HOUR_OF_DAY.
                timeCalendar[Calendar.HOUR_OF_DAY] = splitTime[0].toInt() % 12 + if (valueParts[2].equals("PM", ignoreCase = true)) 12 else 0
                timeCalendar[Calendar.MINUTE] = splitTime[1].toInt()
            } catch (_: Exception) {
            }
            tempTime.set(timeView.text.toString())
        }
    }

    private fun bindDateListener() {
        // monthOfYear is zero-based like Calendar, so 1 is added for display; day 5 and
        // monthOfYear 0 give "05/01/" followed by the year, the same day/month/year layout that
        // updateViews parses.
        val dateSetListener = ZDDatePickerDialog.DatePickerListener { _: ZDDatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            calendar[year, monthOfYear] = dayOfMonth
            val month = String.format(
                Locale.US, "%02d",
                monthOfYear + 1
            )
            val day = String.format(Locale.US, "%02d", dayOfMonth)
            val date = String.format(Locale.US, "%1\$s/%2\$s/%3\$s", day, month, year)
            dateView.text = date
            tempDate.set(date)
            // The reply is "date time zone", in the order updateViews reads it back.
            if (tempTime.get().isNotEmpty()) {
                if (tempZone.get().isNotEmpty()) {
                    MessageSender.sendMessage(
                        actionListener, messageModel, layoutDetail!!,
                        "${tempDate.get()} ${tempTime.get()} ${tempZone.get()}"
                    )
                }
            }
        }

        dateView.setOnClickListener {
            // Passing calendar opens the picker on the last parsed or picked date rather than
            // always on today.
            ZDDateUtil.getDatePickerDialog(
                dateView.context,
                calendar,
                dateSetListener
            ).show()
        }
    }

    private fun bindTimeListener() {

        // hour is stored as HOUR_OF_DAY, so it is taken as 0 to 23 and padded to "HH:mm" before
        // conversion.
        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hour, minute -> // Using timeCalendar
            timeCalendar.set(Calendar.HOUR_OF_DAY, hour)
            timeCalendar.set(Calendar.MINUTE, minute)

            val hourString = String.format(Locale.US, "%02d", hour)
            val minuteString = String.format(Locale.US, "%02d", minute)

            val time = String.format("%1\$s:%2\$s", hourString, minuteString)

            // Whatever convertTimeString returns is both shown and sent, and updateViews can parse
            // it later only if it is hours:minutes, one space, then AM or PM.
            val formattedTime = ZDDateUtil.convertTimeString(time)

            timeView.text = formattedTime
            tempTime.set(formattedTime)

            if (tempDate.get().isNotEmpty()) {
                if (tempZone.get().isNotEmpty()) {
                    MessageSender.sendMessage(
                        actionListener, messageModel, layoutDetail!!,
                        "${tempDate.get()} ${tempTime.get()} ${tempZone.get()}"
                    )
                }
            }
        }

        timeView.setOnClickListener {
            // timeCalendar seeds the dialog, so it reopens on the last parsed or picked time.
            ZDDateUtil.getTimePickerDialog(
                timeView.context,
                timeCalendar,
                timeSetListener
            ).show()
        }
    }

    /**
     * Builds a dialog with a themed title, a search box and a filtered zone list; picking a row
     * sets the zone and may send, while cancel changes nothing.
     */
    private fun showTimeZoneDialog() {
        val inflater = LayoutInflater.from(itemView.context)
        val dialog = ZDDateUtil.getAlertDialog(itemView.context)
        val titleView = TextView(itemView.context)
        titleView.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SELECT_TIME_ZONE)
        titleView.setPadding(20, 30, 20, 30)
        titleView.textSize = 20f

        titleView.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        titleView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
        dialog.setCustomTitle(titleView)

        // The parent gives the inflated view layout params, and passing false keeps it out of the
        // row so the dialog can own it.
        val view = inflater.inflate(R.layout.zd_chat_time_zone_list, dateTimeLayout, false)
        val listView = view.findViewById<ListView>(R.id.list)
        val invalidTimeZone = view.findViewById<TextView>(R.id.invalid_timezone)
        invalidTimeZone.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        invalidTimeZone.text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TIME_ZONE_NO_MATCH)
        val searchArea = view.findViewById<EditText>(R.id.search_area)
        // mutate gives this EditText its own drawable state, so the colour filter does not tint
        // other views that share the same background drawable.
        searchArea.background.mutate()
            .setColorFilter(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT), PorterDuff.Mode.SRC_ATOP)
        searchArea.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        // The adapter gets its own copy, so changes it makes to its list leave
        // ZDResourceUtil.timeZoneList untouched for later dialogs.
        val listTimeZone =
            ArrayList(ZDResourceUtil.timeZoneList) // Create a new ArrayList
        val adapter =
            TimeZoneAdapter(itemView.context, listTimeZone, invalidTimeZone)

        listView.adapter = adapter
        listView.divider = null
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
        adapter.setOnItemSelectedListener(DialogInterface.OnClickListener { dialogInterface, position ->
            val itemText = adapter.getItem(position)
            val imm = listView.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(listView.windowToken, 0)


            timeZoneView.text = itemText

            tempZone.set(itemText)
            // Sends only if date and time are already set; choosing a zone after an empty value is
            // what finally sends the reply.
            if (tempTime.get().isNotEmpty()) {
                if (tempDate.get().isNotEmpty()) {
                    MessageSender.sendMessage(
                        actionListener, messageModel, layoutDetail!!,
                        "${tempDate.get()} ${tempTime.get()} ${tempZone.get()}"
                    )
                }
            }

            dialogInterface?.dismiss()
        })

        searchArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each keystroke filters the list again with the full search text, not just the
                // changed characters.
                adapter!!.filter?.filter(
                    searchArea
                        .text.toString()
                )
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        dialog.setView(view)
        dialog.setNegativeButton(
            "cancel"
        ) { dialogInterface, _ ->
            val imm = itemView.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(itemView.windowToken, 0)
            dialogInterface.dismiss()
        }

        // show() returns the AlertDialog, and its window and buttons exist only after that, so the
        // background and button colour are set afterwards.
        val dialog1 = dialog.show()
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)))

        dialog1.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        // The adapter receives the shown dialog here, because the dialog does not exist until
        // show() returns.
        adapter.setDialog(dialog1)
    }

}
