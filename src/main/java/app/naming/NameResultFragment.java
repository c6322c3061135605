/*
 * Builds a result screen around a WebView showing a bundled HTML page and four buttons that open
 * other activities or run a calculation. On the compute button, birth data and the surname from
 * AppState feed a BaziAnalysis and a BaZiChart. Each derived text then goes to the page through
 * push under a short key. push escapes the text and calls the page's setHtml through a javascript:
 * URL, which is why JavaScript is enabled on the WebView.
 */
package app.naming;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelvodex.zyscqm.JbxxActivity;
import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.SetupActivity;

public class NameResultFragment extends Fragment { public Button infoButton,computeButton,loginButton,setupButton; public WebView webView;
 @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
  // attachToRoot is false because the fragment framework attaches the returned view itself.
  View root=inflater.inflate(R.layout.naming_result_2,container,false);
  webView=root.findViewById(R.id.web);infoButton=root.findViewById(R.id.one);computeButton=root.findViewById(R.id.two);loginButton=root.findViewById(R.id.lin2);setupButton=root.findViewById(R.id.lin1);
  // The background is made fully transparent so the layout behind shows through the page.
  webView.setBackgroundColor(Color.TRANSPARENT);webView.getBackground().setAlpha(0);webView.getSettings().setJavaScriptEnabled(true);webView.loadUrl("file:///android_asset/bz.html");
  // The target activity is chosen from loggedIn at each click.
  loginButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){if(AppState.loggedIn){Intent in=new Intent(getActivity(),LoginedActivity.class);
  
  getActivity().startActivity(in);}else{Intent in=new Intent(getActivity(),LoginActivity.class);getActivity().startActivity(in);}}});
  setupButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){Intent in=new Intent(getActivity(),SetupActivity.class);getActivity().startActivity(in);}});
  infoButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){Intent in=new Intent();in.setClass(getActivity(), JbxxActivity.class);getActivity().startActivity(in);}});
  // A blank surname after trimming, or a negative birthYear, shows a notice and returns before any
  // analysis or push.
  computeButton.setOnClickListener(new View.OnClickListener(){public void onClick(View view){if(AppState.surname.trim().length()==0||AppState.birthYear<0){new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("请先设置好信息，再点计算!").setPositiveButton("确定",null).show();return;}
   // Exactly 32 entries, matching the loop's fixed 0 to 31 bound below, so adding one means
   // changing that bound.
   int[]luckyNumbers={1,3,5,7,8,11,13,15,16,18,21,23,24,25,31,32,33,35,37,39,41,45,47,48,52,57,61,63,65,67,68,81};
   BaziAnalysis analysis=new BaziAnalysis(AppState.birthYear,AppState.birthMonth,AppState.birthDay,AppState.birthHour,AppState.birthMinute);
   // db is closed right after the chart is built, so only work done inside the BaZiChart
   // constructor can use it.
   DbHelper db=new DbHelper();db.open();BaZiChart chart=new BaZiChart(AppState.surname,"测",AppState.gender,true,db);db.database.close();
   push("Gl",analysis.getGl());push("Cl",analysis.getCl());push("Sx",analysis.zodiac);push("Xz",analysis.constellation);push("Sz",analysis.getSz());push("Bz",analysis.getBz());
   push("Wh",analysis.getWh());push("Nayin",analysis.getNayin());
   // Joins the five element counts and the same and different tallies into one line of text.
   push("WhTj",analysis.metalCount+"金，"+analysis.woodCount+"木，"+analysis.waterCount+"水，"+analysis.fireCount+"火，"+analysis.earthCount+"土 (同类为："+analysis.sameElementCount+"；异类为："+analysis.differentElementCount+")");
   // Reads the stem character of the pillar at index 2.
   push("BzFx",analysis.strength+"，五行"+analysis.dominantElement+"；日主天干为 ["+analysis.pillars[2].stemChar+"]");
   push("BzJy","建议名字中最好包含 ["+analysis.suggestedChar+"]，以形成平衡命局。");
   push("Xys",analysis.suggestedChar);push("XsFx",analysis.surnameAnalysis);push("Xs",AppState.surname);
   // surnameStrokes is the stroke count of the first or second surname character, depending on
   // firstCount; any other count leaves it 0.
   push("Tg",""+chart.heavenGrid);String strokes="";int surnameStrokes=chart.firstCount==1?chart.firstPillar.baseStrokes:0;if(chart.firstCount==2)surnameStrokes=chart.secondPillar.baseStrokes;
   // Each lucky number minus surnameStrokes is listed only when positive, so with 10 strokes the
   // entries 1,3,5,7,8 drop out and 11 gives 1. A comma follows every kept entry except index 31.
   for(int i=0;i<=31;i++){int diff=luckyNumbers[i]-surnameStrokes;if(diff>0){strokes+=String.valueOf(diff);if(i<31)strokes+="，";}}
   // The fixed text "无" in suggestedChar selects the balanced message; any other value is named in
   // the advice.
   push("Bh",strokes);String advice="";if(analysis.suggestedChar.equals("无"))advice="此八字五行比较平衡，没有取名建议！";else{advice="建议采用属性为 『"+analysis.suggestedChar+"』 的汉字，以形成比较平衡的命局五行!";}push("Jy",advice);
   }});
  return root;}
 // Hands a key and its text to the page's setHtml script; the text is HTML-escaped, quotes are swapped and line breaks become <br/>
 public void push(String key,String text){String html=text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("\\","&#92;").replace("'","’");html=html.replace("\r","");html=html.replace("\n","<br/>");html=html.replace("%","%25");webView.loadUrl("javascript:setHtml('"+key+"','"+html+"')");}
}
