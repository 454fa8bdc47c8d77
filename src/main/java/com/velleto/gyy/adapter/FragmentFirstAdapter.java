/*
 * Shows a list of doctors, one row per DoctorBean.DBean, with name, department, title, hospital
 * and specialty as text and an avatar loaded by URL through ImageLoader. Rows are recycled through
 * a ButterKnife-bound ViewHolder kept in each row's tag. setDoctors swaps the whole list and calls
 * notifyDataSetChanged, so the list view asks again for the count and the rows.
 */
package com.velleto.gyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velleto.gyy.R;
import com.velleto.gyy.bean.DoctorBean;
import com.velleto.gyy.utils.ImageLoader;

import java.util.List;

public class FragmentFirstAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<DoctorBean.DBean> doctors;

    public FragmentFirstAdapter(Context context,List<DoctorBean.DBean> doctors){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.doctors = doctors;
    }
    /**
     * Keeps the passed list reference itself; later edits to that list reach the screen only after
     * another notify.
     */
    public void setDoctors(List<DoctorBean.DBean> doctors) {
        this.doctors = doctors;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            // Passing parent with attachToRoot false gives the row layout params from the parent,
            // while leaving the list view to add the row itself.
            convertView = inflater.inflate(R.layout.fragment_mytj_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // With an empty list getCount is zero, so rows are not normally requested; this check only
        // guards the get below.
        if(doctors.size()!=0){
            DoctorBean.DBean doctor = doctors.get(position);
            holder.dName1.setText(doctor.getDoctor_truename());
            holder.dDepart1.setText(doctor.getDoctor_department());
            holder.dTech1.setText(doctor.getDoctor_technical());
            holder.dHosp1.setText(doctor.getDoctor_hospital());
            holder.dSpec1.setText(doctor.getDoctor_speciality());
            String url = doctor.getDoctor_avatar();
            // The default doctor drawable is shown while the avatar loads and again if the URL
            // fails.
            ImageLoader.getRequestManager(context).loadDrawable(url)
                    .placeholderRes(R.drawable.doc_default_90).errorRes(R.drawable.doc_default_90)
                    .into(holder.dIcon1);
        }
        return convertView;
    }
    /**
     * The fields are package-visible rather than private so the binding class in the same package
     * can assign them.
     */
    class ViewHolder{
        @BindView(R.id.doctor_icon_1)
        ImageView dIcon1;
        @BindView(R.id.doctor_name_1)
        TextView dName1;
        @BindView(R.id.doctor_depart_1)
        TextView dDepart1;
        @BindView(R.id.doctor_tech_1)
        TextView dTech1;
        @BindView(R.id.doctor_hosp_1)
        TextView dHosp1;
        @BindView(R.id.doctor_spec_1)
        TextView dSpec1;
        @BindView(R.id.doctor_lin_1)
        LinearLayout docLin1;

        /**
         * Binding in the constructor means each new row's views are looked up once; recycled rows
         * reuse this holder from the tag.
         */
        public ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }
}
