/*
 * Shows one reading task from the fragment arguments: a title, a line for the task's reward, a
 * submit button, and a web page loaded from the item's URL. Creating the view attaches the
 * presenter and fetches the task. The task's answer fills the reward line, and a submit answer is
 * toasted.
 */
package com.ralreza.prototype.readdetail

import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment
import com.ralreza.prototype.ui.base.withRoute

class ReadDetailFragment : BaseFragment(), ReadDetailContract.View {
    override val presenter = ReadDetailPresenter(NetModel(), YHandler())
    /**
     * Read from the arguments on every use, so the fetch and each submit send the same id.
     */
    private val itemId get() = arguments.getInt("arg_reading_item_id")
    private val task by lazy { TextView(activity) }
    private val webView by lazy { WebView(activity) }

    override fun createView() = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // Children stay in this order: title, task line, button, web view. AppTest finds them by
        // index 0 to 3.
        addView(TextView(activity).apply { text = arguments.getString("arg_reading_title") })
        addView(task)
        addView(Button(activity).apply {
            setText(R.string.submit)
            setOnClickListener { presenter.submit(itemId) }
        })
        addView(webView)
        webView.loadUrl(arguments.getString("arg_basic_url") ?: "about:blank")
        presenter.attach(this@ReadDetailFragment)
        presenter.getTask(itemId)
    }

    /**
     * Returns true when the press was spent going back a page. It returns false when there is no
     * history, so the caller can handle the press.
     */
    override fun onBackPressed() = webView.canGoBack().also { if (it) webView.goBack() }

    override fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?) {
        if (item == null) return toast(exception?.message)
        // For a reward of 20, this reads "Reward 20", or "Reward 20, done" once the task is
        // submitted.
        task.text = "Reward ${item.reward}" + if (item.done) ", done" else ""
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        toast(if (response == null) exception?.message else "Reward ${response.reward}")
    }

    companion object {
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, itemId: Int, itemName: String?) =
            ReadDetailFragment().withRoute(route) {
                putString("arg_basic_url", basicUrl)
                putInt("arg_reading_item_id", itemId)
                putString("arg_reading_title", itemName)
            }
    }
}
