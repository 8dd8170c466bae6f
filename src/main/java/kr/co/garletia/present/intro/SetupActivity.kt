/*
 * Lets the user edit the server base URL stored as serverUrl in Dataname_WebStorage_sec. The field
 * is prefilled by readData, with Utility.getServerUrl() as the fallback argument, and three
 * buttons fill in fixed URLs. Apply saves the field and closes the screen. Return saves nothing
 * and instead hands a second field back to the caller as the url extra with RESULT_OK.
 */
package kr.co.garletia.present.intro

import android.content.Intent
import android.os.Bundle

import app.brivatia.Logger

import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.BaseActivity

import app.ui.binding.ActivitySetupBinding

import storage.StorageManager

class SetupActivity : BaseActivity() {
    private lateinit var binding: ActivitySetupBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("CheckLogic", "BaseActivity" + " >> onCreate() ")

        super.onCreate(savedInstanceState)

        binding = ActivitySetupBinding.inflate(layoutInflater)
        setContentView(binding.root)


        //기존 설정값을 화면에 세팅
        var url = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "serverUrl", Utility.getServerUrl())
        binding.etServerUrl.setText(url.toString())

        //개발계
        binding.btnDev.setOnClickListener {
            binding.etServerUrl.setText("https://ndev.shop.example");
        }
        //스테이지
        binding.btnStg.setOnClickListener {
            binding.etServerUrl.setText("https://nstg.shop.example");
        }
        //운영
        binding.btnRel.setOnClickListener {
            binding.etServerUrl.setText("https://new.shop.example");
        }
        //적용처리
        binding.btnApply.setOnClickListener {
            // The text is written exactly as typed, with no check of its format.
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "serverUrl", binding.etServerUrl.getText().toString())
            finish()
        }


        //입력한 URL을 결과로 반환
        binding.btnReturn.setOnClickListener {
            // The caller receives this url extra through its activity result.
            var returnValue = Intent().putExtra("url", binding.etReturnUrl.getText().toString());
            setResult(RESULT_OK, returnValue)
            finish()
        }
    }

}
