package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.albenia.assistant.R;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFolderActivity extends Activity
{	
	// ---------------------------------------------------------------------------------------------------
	// 功能:获取SD路径
	// 参数:无
	// 返回:SD卡路径名，无SD卡时返回m_strInvalidPath
	// ---------------------------------------------------------------------------------------------------
	private static final String m_strInvalidPath = "没有SD卡";
	public static String getSDPath()
	{ 
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)   
		{
			return Environment.getExternalStorageDirectory().toString();   //获取跟目录
		}
		
		return m_strInvalidPath;
	}
	
	private ListView m_lvFolderList;
	private Button m_btnOK;
	private Button m_btnCancel;
	private Button m_btnRootFolder;
	private LinearLayout m_layout;
	private ListFolderAdapter m_ListFolderAdapter;
	private String m_strDSCardPath;
	
	private void Init()
	{
		m_lvFolderList = (ListView)findViewById(R.id.listViewFolder);
		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnOK = (Button)findViewById(R.id.btnOK);
		m_layout = (LinearLayout)findViewById(R.id.layoutPaths);
		m_btnRootFolder = (Button)findViewById(R.id.btnRootFolder);
		m_btnRootFolder.setBackgroundColor(Color.TRANSPARENT);
		
		m_strDSCardPath = getSDPath();
		
		EnterFolder(m_strDSCardPath);
		
		m_btnOK.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				PublicData.m_strSampleFilePath = m_ListFolderAdapter.getPath();
				SelectFolderActivity.this.finish();
			}
		});
		
		m_btnCancel.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				SelectFolderActivity.this.finish();
			}
		});
		
		m_btnRootFolder.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				EnterFolder(m_strDSCardPath);
			}
		});
	}
	
	private void EnterFolder(String strFolder)
	{
		String[] strFolders = strFolder.split("/");
		String[] strRoots = m_strDSCardPath.split("/");
		int nIdx;
		
		m_btnRootFolder.setText(m_strDSCardPath);
		
		m_layout.removeAllViews();
		
		for(nIdx = strRoots.length;nIdx < strFolders.length;nIdx ++)
		{
			Button btnFolder = new Button(this);
			
			btnFolder.setText(strFolders[nIdx]);
			btnFolder.setBackgroundColor(0xffffff);
			btnFolder.setId(nIdx-strRoots.length);
			btnFolder.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					String strPath = m_strDSCardPath;
					for(int nIdx = 0;nIdx <= v.getId();nIdx ++)
					{
						Button btnFolder = (Button)m_layout.findViewById(nIdx);
						strPath += "/"+ btnFolder.getText().toString();
					}
					EnterFolder(strPath);
				}
			});
			
			ImageView ivSplit = new ImageView(this);
			
			ivSplit.setImageDrawable(getResources().getDrawable(R.drawable.hw_folder_spliter));
			
			m_layout.addView(btnFolder);
			m_layout.addView(ivSplit);
		}
		
		m_ListFolderAdapter = new ListFolderAdapter(strFolder);
		m_lvFolderList.setAdapter(m_ListFolderAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.itest007_select_folder_dlg);
		Init();
	}
	
	public void onResume() 
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	public void onPause() 
	{
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private class ListFolderAdapter extends BaseAdapter
	{
		private String m_strPath = null;
		private List<String> m_strFolderList = null;
		
		public ListFolderAdapter(String strFolder)
		{
			File[] files = (new File(strFolder)).listFiles();
			
			int nIdx;
			
			m_strFolderList = new ArrayList<String>();
			m_strFolderList.clear();
			
			Log.i("lbg", "ListFolderAdapter");
			
			m_strPath = strFolder;
			
			// listFiles() returns null when the path is not a readable directory
			for(nIdx = 0;files != null && nIdx < files.length;nIdx ++)
			{
				if(true == files[nIdx].isDirectory() && false == files[nIdx].isHidden())
				{
					m_strFolderList.add(files[nIdx].getName());
					Log.i("lbg", "" + nIdx +":"+ files[nIdx].getName());
				}
			}
	        
	        SortString comp=new SortString();  
	        Collections.sort(m_strFolderList, comp);
	        
	        Log.i("lbg", "folder count : " + m_strFolderList.size());
		}
		
		public String getPath()
		{
			return m_strPath;
		}
		
		@Override
		public int getCount() 
		{
			return m_strFolderList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return m_strFolderList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final String folder = m_strFolderList.get(position);
			ViewFolder holder = null;
			if (convertView == null) 
			{
				LayoutInflater inflater = SelectFolderActivity.this.getLayoutInflater();
				convertView = inflater.inflate(R.layout.itest007_folder_item, parent, false);
			}
			holder = (ViewFolder) convertView.getTag();
			if (holder == null) 
			{
				holder = new ViewFolder();
				convertView.setTag(holder);
				holder.tvFolder = (TextView) convertView.findViewById(R.id.textViewFolderName);
				holder.imgBtn = (ImageButton) convertView.findViewById(R.id.imageButton1);
			}
			holder.tvFolder.setText(folder);
			holder.tvFolder.setId(position);
			holder.tvFolder.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					EnterFolder(m_strPath +File.separator+ (String)getItem(v.getId()));
				}
			});
			
			holder.imgBtn.setId(position+1000);
			holder.imgBtn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			
			return convertView;
		}
		
		public class SortString implements Comparator<String>
		{
		    @Override
		    public int compare(String lhs, String rhs) 
		    {
		          return lhs.compareToIgnoreCase(rhs);
		    }
		}
	}
	
	static class ViewFolder 
	{
        TextView tvFolder;
        ImageButton imgBtn;
    }
}
