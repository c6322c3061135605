package app.naming;

import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * Screen that fills the bundled bz.html page with chart results; b1 opens JbxxActivity, b2
 * computes, b3 opens setup, b4 opens the account screen by login state.
 */
public class NameResultFragment extends Fragment { public Button b1,b2,b4,b3; public WebView w;
 @Override public View onCreateView(LayoutInflater i,ViewGroup c,Bundle s){
  View v=i.inflate(R.layout.naming_result_2,c,false);
  w=v.findViewById(R.id.web);b1=v.findViewById(R.id.one);b2=v.findViewById(R.id.two);b4=v.findViewById(R.id.lin2);b3=v.findViewById(R.id.lin1);
  // A zero colour with zero alpha lets the layout show through the page; JavaScript must be on for
  // push to call setHtml.
  w.setBackgroundColor(0);w.getBackground().setAlpha(0);w.getSettings().setJavaScriptEnabled(true);w.loadUrl("file:///android_asset/bz.html");
  b4.setOnClickListener(new View.OnClickListener(){public void onClick(View z){if(AppState.loggedIn){Intent in=new Intent(getActivity(),LoginedActivity.class);
  
  getActivity().startActivity(in);}else{Intent in=new Intent(getActivity(),LoginActivity.class);getActivity().startActivity(in);}}});
  b3.setOnClickListener(new View.OnClickListener(){public void onClick(View z){Intent in=new Intent(getActivity(),SetupActivity.class);getActivity().startActivity(in);}});
  b1.setOnClickListener(new View.OnClickListener(){public void onClick(View z){Intent in=new Intent();in.setClass(getActivity(), JbxxActivity.class);getActivity().startActivity(in);}});
  // Computing is refused while the name is blank or birthYear is negative, so nothing below runs
  // on unset data.
  b2.setOnClickListener(new View.OnClickListener(){public void onClick(View z){if(AppState.surname.trim().length()==0||AppState.birthYear<0){new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("请先设置好信息，再点计算!").setPositiveButton("确定",null).show();return;}
   int o=AppState.birthYear;int[]p={1,3,5,7,8,11,13,15,16,18,21,23,24,25,31,32,33,35,37,39,41,45,47,48,52,57,61,63,65,67,68,81};
   BaziAnalysis u=new BaziAnalysis(o,AppState.birthMonth,AppState.birthDay,AppState.birthHour,AppState.birthMinute);
   // The database only has to stay open while BaZiChart is built, so it is closed straight after.
   DbHelper g=new DbHelper();g.open();BaZiChart f=new BaZiChart(AppState.surname,"测",AppState.gender,true,g);g.database.close();
   push("Gl",u.getGl());push("Cl",u.getCl());push("Sx",u.zodiac);push("Xz",u.constellation);push("Sz",u.getSz());push("Bz",u.getBz());
   push("Wh",u.getWh());push("Nayin",u.getNayin());
   push("WhTj",u.metalCount+"金，"+u.woodCount+"木，"+u.waterCount+"水，"+u.fireCount+"火，"+u.earthCount+"土 (同类为："+u.sameElementCount+"；异类为："+u.differentElementCount+")");
   push("BzFx",u.strength+"，五行"+u.dominantElement+"；日主天干为 ["+u.pillars[2].stemChar+"]");
   push("BzJy","建议名字中最好包含 ["+u.suggestedChar+"]，以形成平衡命局。");
   push("Xys",u.suggestedChar);push("XsFx",u.surnameAnalysis);push("Xs",AppState.surname);
   // m is the stroke count of the first or second pillar, depending on firstCount; any other count
   // leaves it 0.
   push("Tg",""+f.index1);String c="";int m=f.firstCount==1?f.firstPillar.baseStrokes:0;if(f.firstCount==2)m=f.secondPillar.baseStrokes;
   // Each table value minus m is listed only when positive, so with m=10 the entries 1,3,5,7,8
   // drop out and 11 gives 1. A comma follows every kept entry except index 31.
   for(int i=0;i<=31;i++){int d=p[i]-m;if(d>0){c+=String.valueOf(p[i]-m);if(i<31)c+="，";}}
   // "无" marks a chart that needs no balancing element, so a different advice text is pushed.
   push("Bh",c);String j="";if(u.suggestedChar.equals("无"))j="此八字五行比较平衡，没有取名建议！";else{j="建议采用属性为 『"+u.suggestedChar+"』 的汉字，以形成比较平衡的命局五行!";}push("Jy",j);
   }});
  return v;}
 // Hands a key and its text to the page's setHtml script; the text is HTML-escaped, quotes are swapped and line breaks become <br/>
 public void push(String a,String b){String t=""+b.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("\\","&#92;").replace("'","’");t=t.replace("\r","");t=t.replace("\n","<br/>");t=t.replace("%","%25");w.loadUrl("javascript:setHtml('"+a+"','"+t+"')");}
}
