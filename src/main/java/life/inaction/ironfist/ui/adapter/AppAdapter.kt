/*
 * Shows app configurations as rows with a name, a background-loaded icon and a spinner for the
 * rule. Each bind cancels the row's earlier icon load, starts a new one, and attaches a cached
 * selection listener. A spinner choice that differs from the row's rule goes to
 * OnRuleChangeListener. updateAppList diffs and swaps the list, and cancelJobs stops the tracked
 * icon loads.
 */
package life.inaction.ironfist.ui.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.inaction.ironfist.R
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.Rule

class AppAdapter(
  private var appList: List<AppConfig>,
  private val listener: OnRuleChangeListener,
  context: Context
) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {
  /**
   * Spinner positions serve as indexes into Rule.values, both in binding and in
   * RuleSelectedListener, so these labels must keep the same order as Rule.values.
   */
  private val ruleLabels: Array<String> = arrayOf(
    context.resources.getString(R.string.rule_allow),
    context.resources.getString(R.string.rule_wifi_only),
    context.resources.getString(R.string.rule_forbidden)
  )
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  /**
   * One listener per config, reused across rebinds; cleared in updateAppList because its entries
   * refer to the replaced configs.
   */
  private val listenerCache = HashMap<AppConfig, AdapterView.OnItemSelectedListener>()

  /**
   * Icon-loading jobs started by onBindViewHolder, kept so cancelJobs can stop them.
   */
  private val jobs = ArrayList<Job>()

  private fun createRuleAdapter(context: Context): SpinnerAdapter {
    return ArrayAdapter(
      context,
      android.R.layout.simple_spinner_dropdown_item,
      ruleLabels
    )
  }

  fun cancelJobs() {
    for (job in jobs) {
      job.cancel()
    }
    jobs.clear()
  }

  override fun onBindViewHolder(holder: AppViewHolder, i: Int) {
    // Disable listener for secondly calling the method.
    holder.ruleSelector.onItemSelectedListener = null

    val app = appList[i]
    holder.nameTextView.text = app.name
    // A recycled holder may still be loading the previous row's icon; cancelling it keeps that
    // icon off this row.
    holder.iconJob?.let {
      jobs.remove(it)
      it.cancel()
      holder.iconJob = null
    }
    holder.iconImageView.setImageDrawable(null)
    // The lookup runs off the main thread, an unknown package falls back to the default activity
    // icon, and only setImageDrawable runs on Main.
    holder.iconJob = GlobalScope.launch(Dispatchers.Default) {
      val icon: Drawable = try {
        holder.containerView.context.packageManager.getApplicationIcon(app.packageName)
      }catch (ex: PackageManager.NameNotFoundException) {
        holder.containerView.context.packageManager.defaultActivityIcon
      }
      withContext(Dispatchers.Main) {
        holder.iconImageView.setImageDrawable(icon)
      }
    }.also { jobs.add(it) }

    val ruleIndex = Rule.values.indexOf(app.rule)
    // The listener is detached here, and even a later callback for this position matches app.rule,
    // so RuleSelectedListener reports nothing.
    if (holder.ruleSelector.selectedItemPosition != ruleIndex) {
      holder.ruleSelector.setSelection(ruleIndex)
    }
    holder.ruleSelector.onItemSelectedListener =  listenerCache[app]?: RuleSelectedListener(app, this, i).also {
      listenerCache[app] = it
    }
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AppViewHolder {
    val root = inflater.inflate(R.layout.item_app, viewGroup, false)
    return AppViewHolder(root, createRuleAdapter(root.context)).also {
      it.ruleSelector.adapter = it.adapter
    }
  }

  fun updateAppList(newAppList: List<AppConfig>) {
    // Must run while appList still holds the old list, which the callback reads as the old side.
    // Rows match by packageName and are unchanged only if name and rule code match, so old
    // [a:allow, b:wifi] to new [b:forbidden] yields one removal and one change.
    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
      override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return appList[oldPosition].packageName ==
            newAppList[newPosition].packageName
      }

      override fun getOldListSize(): Int {
        return appList.size
      }

      override fun getNewListSize(): Int {
        return newAppList.size
      }

      override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val old = appList[oldPosition]
        val new = newAppList[newPosition]
        return old.name == new.name && old.rule.code == new.rule.code
      }
    })
    result.dispatchUpdatesTo(this)
    appList = newAppList
    // Listeners are rebuilt on the next bind of each row.
    listenerCache.clear()
  }

  override fun getItemCount(): Int {
    return appList.size
  }

  interface OnRuleChangeListener {
    fun onRuleChanged(config: AppConfig, rule: Rule)
  }

  private class RuleSelectedListener(
    private val config: AppConfig,
    private val adapter: AppAdapter,
    position: Int
  ) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      val selectedRule = Rule.values[position]
      // Reports only real changes; a position equal to the config's current rule is ignored.
      if (config.rule != selectedRule) {
        adapter.listener.onRuleChanged(config, selectedRule)
      }
    }
  }

  class AppViewHolder(view: View, val adapter: SpinnerAdapter): RecyclerView.ViewHolder(view), LayoutContainer {
    override val containerView: View
      get() = itemView

    /**
     * Looks each view up once per holder and serves it from viewCache afterwards.
     */
    fun findCachedViewById(id: Int): View? {
      return viewCache.getOrPut(id) {
        containerView.findViewById<View?>(id)
      }
    }

    private var viewCache: HashMap<Int, View?> = HashMap()

    val nameTextView: TextView
      get() = findCachedViewById(R.id.nameTextView) as TextView

    val ruleSelector: AppCompatSpinner
      get() = findCachedViewById(R.id.ruleSelector) as AppCompatSpinner

    val iconImageView: ImageView
      get() = findCachedViewById(R.id.iconImageView) as ImageView

    /**
     * The icon load writing into this holder, or null; replaced on every bind.
     */
    var iconJob: Job? = null
  }
}
