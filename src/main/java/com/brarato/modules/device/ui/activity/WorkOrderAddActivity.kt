/*
 * Builds and submits a new work-order form whose kind comes from the integer extra. Type 1 uses
 * the repair form and service. Any other value, including the default 0 when the extra is absent,
 * uses the clean ones. onCreate sets the toolbar and button text, then loads the field mapping
 * into the form inside loading. The button runs confirm, which validates the form, uploads images
 * and posts the values. Only after that does it notify listeners through Bus, show a message and
 * close.
 */
package com.brarato.modules.device.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.Button

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.Bus
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.device.service.api.CleanService
import com.brarato.modules.device.service.api.RepairService
import com.brarato.modules.device.ui.form.CreateAddCleanForm
import com.brarato.modules.device.ui.form.CreateAddRepairForm
import com.brarato.service.entity.event.AddCleanEvent
import com.brarato.service.entity.event.AddRepairEvent
import com.brarato.service.image.ImageManager

import org.jetbrains.anko.startActivity

class WorkOrderAddActivity : BaseActivity() {

  companion object {

    /** 新生工单类型 */
    private const val EXTRA_TYPE = "managerType"

    fun actionStart(context: Context, type: Int) {
      context.startActivity<WorkOrderAddActivity>(EXTRA_TYPE to type)
    }
  }

  override fun buildView(): Int = R.layout.toolbar_recycle_button

  /**
   * Lazy, so the recycler view lookup happens on first use inside getDetail rather than at
   * construction, when no view exists yet.
   */
  private val form: Form by lazy {
    Form(this, findViewById(R.id.recyclerView))
  }

  private val type: Int by lazy {
    intent.getInt(EXTRA_TYPE, 0)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setToolbar(if (type == 1) "新增报修" else "新增保洁")
    getDetail()

    findViewById<Button>(R.id.btn_next).apply {
      text = if (type != 1) resources.getText(R.string.btn_add_clean)
      else resources.getText(
        R.string.btn_add_repair
      )
      onClick {
        confirm()
      }
    }
  }

  private fun getDetail() {
    loading {
      if (type == 1) {
        CreateAddRepairForm().create(
          form,
          Net.jsonRetrofit.create(RepairService::class.java).repairMapping()
        )
      } else {
        CreateAddCleanForm().create(
          form,
          Net.jsonRetrofit.create(CleanService::class.java).cleanMapping()
        )
      }
    }
  }

  private fun confirm() {

    if (form.extIsNotValid()) {
      return
    }

    val values = form.getValues(true)

    loading {
      // Called before the add request inside the same loading block, so any changes it makes to
      // values are in place when they are posted.
      ImageManager.uploadFormImage("photoUrls", "bill_proof", values, 4)
      if (type != 1) {
        Net.jsonRetrofit.create(CleanService::class.java).add(values)
      } else {
        Net.jsonRetrofit.create(RepairService::class.java).add(values)
      }
      // Reached only if both calls above return without throwing, so listeners hear of success
      // only after the add request.
      submitSucceed()
    }


  }

  private fun submitSucceed() {
    Bus.send(if (type != 1) AddCleanEvent() else AddRepairEvent())
    showMsg(if (type != 1) "新增保洁成功" else "新增报修成功")
    finish()
  }
}
