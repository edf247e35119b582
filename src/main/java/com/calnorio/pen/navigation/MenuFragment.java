/*
 * Builds a collapsible tree for the navigation drawer from the locally saved notes. The tree has
 * one fixed top row, one group row per distinct note title, and one leaf row per saved note
 * showing its name and formatted save time. initView reads every record from
 * MyApplication.saveNoteAllDao and merges records that share a title into a single
 * StructBeanNetInfo. setData then flattens that into StructBean rows that carry parent ids and
 * depth indexes. MyAdapter keeps the full flat list plus a list of the rows currently shown, and
 * inserts or removes children as group rows are tapped. Tapping a note opens
 * FieldCharacterShapeActivity, saves the choice in preferences and posts a sticky NoteEvent;
 * long-pressing a note offers to delete it and then rebuilds through refresh.
 */
package com.calnorio.pen.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calnorio.pen.Constant;
import com.calnorio.pen.MyApplication;
import com.calnorio.pen.R;
import com.calnorio.pen.bean.MenuTitleBean;
import com.calnorio.pen.bean.company.Department;
import com.calnorio.pen.bean.company.StructBean;
import com.calnorio.pen.bean.company.StructBeanNetInfo;
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean;
import com.calnorio.pen.event.NoteEvent;
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity;
import com.calnorio.pen.utils.ScreenUtil;
import com.calnorio.pen.utils.SharedPreferencesUtil;
import com.calnorio.pen.utils.TimeUtil;
import com.calnorio.pen.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the tree; its fields hold the inputs and outputs of one build, and resetData renews them
 * before each build.
 */
public class MenuFragment extends Fragment {


    /**
     * Set by setData to the id of the company row being flattened; a department whose parent is
     * this id also counts as first level.
     */
    private String mCompanyId;//记录当前选择的公司ID 不做持久化
    /**
     * Creator id from the company record, copied as a string into every department and note row
     * that setData builds.
     */
    private String mCompanyCreater;//当前公司创建者
    private String mLoginUserId;//记录当前登录用户 不做持久化
    private RecyclerView mRecyclerView;
    /**
     * Maps a company id to the user ids of every employee row under it, filled in setData;
     * duplicates are kept, and every note row from initView supplies user id 0.
     */
    private Map<String, List<String>> userMap;

    /**
     * Input to setData; each initView call appends one synthetic company, so resetData must run
     * first or the tree gains a second copy.
     */
    private List<StructBeanNetInfo> mStructData;
    /**
     * Flat output of setData in build order: the company row, then each department row followed
     * directly by its note rows; the adapter uses it as its full data set.
     */
    private List<StructBean> mStructCloneData;//structbean的本地列表copy
    /**
     * Every department seen by setData, reduced to id, name and owning company.
     */
    private List<Department> mDepartments;
    /**
     * 辅助数据
     **/
    private List<String> firstLevelDepartmentIds;//当前root的直属子部门
    /**
     * The level lists are filled in department order, so a department is placed under a second- or
     * third-level parent only if that parent was listed earlier; resetData empties them before
     * each rebuild.
     */
    private List<String> secondLevelDepartmentIds;//当前root的二级子部门
    private List<String> thirdLevelDepartmentIds;//当前root的三级子部门
    private Map<String, StructBeanNetInfo.DepartmentsBean> departmentsBeanMap = new HashMap<>();
    private MyAdapter mAdapter;
    /**
     * Root department id of the company being flattened; the department with this id gets no
     * parent row id, and every note row records it.
     */
    private String rootDepartment;
    private static Context mContext;

    /**
     * Kept so refresh can rebuild the tree into the same inflated views.
     */
    private View navView;
    /**
     * Ids for the synthetic tree: the company id, a department id that initView overwrites with
     * each note title in turn, and the single root every department hangs from.
     */
    private String STRUCTBEANNETINFO_ID = "0817";
    private String DEPARTMENTSBEAN_ID = "1996";
    private String rootDepartmentId = "1118";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        navView = inflater.inflate(R.layout.activity_menu, container, false);
        // resetData must come first: initView appends to mStructData, which is null until
        // resetData creates it.
        resetData();
        initView(navView);
        return navView;
    }

    /**
     * Rebuilds the adapter and the whole tree from the database on every call; because a fresh
     * MyAdapter is created each time, its first-load auto-expansion happens again after every
     * refresh.
     */
    private void initView(View view) {
        View setting = view.findViewById(R.id.ll_setting);
        setting.setVisibility(View.GONE); //设置
        View logout = view.findViewById(R.id.ll_sys);
        logout.setVisibility(View.GONE); //退出登录


        mRecyclerView = view.findViewById(R.id.companyRecycle);

        mAdapter = new MyAdapter(requireActivity());
        LinearLayoutManager manager = new LinearLayoutManager(requireActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // A single synthetic company heads the tree; its empty notice content later becomes the
        // no-notice text in setData.
        StructBeanNetInfo structBeanNetInfo = new StructBeanNetInfo();
        structBeanNetInfo.setCompanyName("全部笔记");
        structBeanNetInfo.setCreateTime((int) System.currentTimeMillis());
        structBeanNetInfo.setCreateUserId(10002103);
        structBeanNetInfo.setDeleteTime(0);
        structBeanNetInfo.setDeleteUserId(0);
        structBeanNetInfo.setEmpNum(1);
        structBeanNetInfo.setId(STRUCTBEANNETINFO_ID);
        structBeanNetInfo.setNoticeContent("");
        structBeanNetInfo.setNoticeTime(0);
        structBeanNetInfo.setType(0);

        List<StructBeanNetInfo.DepartmentsBean> data = new ArrayList<>();
        // Each saved record stores a JSON MenuTitleBean in its name: the title becomes the group
        // and the name becomes the note row.
        List<SqlNoteAllBean> saveNoteAllBeans = MyApplication.saveNoteAllDao.getNoteAllData();
        Log.e("zx", "initView: " + saveNoteAllBeans.size());
        for (int i = 0; i < saveNoteAllBeans.size(); i++) {
            MenuTitleBean bean = JSON.parseObject(saveNoteAllBeans.get(i).getName(), MenuTitleBean.class);
            // The title doubles as the department id, so notes with the same title share one group
            // and each note row's department id equals its group's id.
            DEPARTMENTSBEAN_ID = String.valueOf(bean.getTitle());
            StructBeanNetInfo.DepartmentsBean departmentsBean = new StructBeanNetInfo.DepartmentsBean();
            departmentsBean.setCompanyId(STRUCTBEANNETINFO_ID);
            departmentsBean.setCreateTime(1610899809);
            departmentsBean.setCreateUserId(0);
            departmentsBean.setDepartName(bean.getTitle());
            departmentsBean.setEmpNum(1);
            departmentsBean.setId(DEPARTMENTSBEAN_ID);
            // Every department hangs off rootDepartmentId, which is also listed as the root below.
            // setData therefore gives them all index 1 and a parent_id equal to the company id.
            departmentsBean.setParentId(rootDepartmentId);
            departmentsBean.setType(0);

            // Each department starts with only the current record's note; earlier notes with the
            // same title are merged in below.
            List<StructBeanNetInfo.DepartmentsBean.EmployeesBean> employees = new ArrayList<>();

            StructBeanNetInfo.DepartmentsBean.EmployeesBean employeesBean = new StructBeanNetInfo.DepartmentsBean.EmployeesBean();
            employeesBean.setChatNum(0);
            employeesBean.setCompanyId(STRUCTBEANNETINFO_ID);
            employeesBean.setDepartmentId(DEPARTMENTSBEAN_ID);
            // Every note row gets id "0", so tapping one looks for children whose parent id is "0"
            // rather than for anything tied to that note.
            employeesBean.setId("0");
            employeesBean.setIsCustomer(0);
            employeesBean.setIsPause(0);
            employeesBean.setNickname(bean.getName());
            employeesBean.setOperationType(0);
            // The record's time string is parsed as epoch milliseconds and shown as the row's
            // secondary text; a non-numeric time throws NumberFormatException and stops the build.
            employeesBean.setPosition(TimeUtil.getStringByFormat(Long.parseLong(saveNoteAllBeans.get(i).getTime()), "yyyy-MM-dd HH:mm:ss"));
            employeesBean.setRole(0);
            employeesBean.setUserId(0);
            employeesBean.setHiding(0);


            employees.add(employeesBean);

            // Merging by title: if a group with this title is already in data, its notes are
            // appended after the current one and the old group is removed, so data never holds two
            // groups with the same title. Example: records (A,n1),(B,n2),(A,n3) end as groups
            // B{n2}, A{n3,n1}; a repeated title moves to the end with its newest note first.
            if (data.size() > 0) {
                for (int j = 0; j < data.size(); j++) {
                    if (TextUtils.equals(data.get(j).getDepartName(), bean.getTitle())) {
                        employees.addAll(data.get(j).getEmployees());

                        data.remove(j);
                    }
                }
            }

            departmentsBean.setEmployees(employees);


            data.add(departmentsBean);
        }
        structBeanNetInfo.setDepartments(data);
        // The root list is always set here, so setData takes its first branch and never needs a
        // second department.
        List<String> rootDeps = new ArrayList<>();
        rootDeps.add(rootDepartmentId);
        structBeanNetInfo.setRootDpartId(rootDeps);

        // After resetData this is the only company in mStructData, so setData builds a single
        // tree.
        mStructData.add(structBeanNetInfo);
        setData(mStructData);
    }

    /**
     * Called after a deletion; clearing every list before initView keeps the rebuilt tree from
     * also containing the old rows.
     */
    public void refresh() {
        resetData();
        initView(navView);
    }

    /**
     * Replaces every working list with a new empty one; all tree state is rebuilt from these.
     */
    private void resetData() {
        mStructData = new ArrayList<>();
        mStructCloneData = new ArrayList<>();
        mDepartments = new ArrayList<>();//记载公司拥有的所有子部门
        userMap = new HashMap<>();
        firstLevelDepartmentIds = new ArrayList<>();
        secondLevelDepartmentIds = new ArrayList<>();
        thirdLevelDepartmentIds = new ArrayList<>();
    }

    /**
     * Flattens each company into StructBean rows with a parent id and a depth index, then hands
     * the whole list to the adapter. Rows are appended in input order, and a department's level is
     * decided from the level lists as they stand when that department is reached.
     */
    private void setData(List<StructBeanNetInfo> bean) {
        for (int i = 0; i < bean.size(); i++) {
            //处理公司
            StructBean companyBean = new StructBean();
            // Parent id "1" is the marker MyAdapter.setData uses to pick the top-level rows shown
            // at first.
            companyBean.setParent_id("1");
            // mCompanyId and mCompanyCreater are assigned inline here and read for every
            // department and note of this company.
            companyBean.setId(mCompanyId = bean.get(i).getId());
            companyBean.setCreateUserId(mCompanyCreater = String.valueOf(bean.get(i).getCreateUserId()));
            companyBean.setCompanyId(mCompanyId);
            if (bean.get(i).getRootDpartId() != null && bean.get(i).getRootDpartId().size() > 0) {
                rootDepartment = bean.get(i).getRootDpartId().get(0);
                companyBean.setRootDepartmentId(rootDepartment);
            } else {
                // This fallback reads the second department's parent id, so it needs at least two
                // departments; the company built in initView always carries a root list and never
                // reaches it.
                rootDepartment = bean.get(i).getDepartments().get(1).getParentId();
                companyBean.setRootDepartmentId(rootDepartment);
            }

            companyBean.setText(bean.get(i).getCompanyName());
            // An empty notice becomes the no-notice text; onBindViewHolder compares against the
            // same string to grey it out.
            if (TextUtils.isEmpty(bean.get(i).getNoticeContent())) {
                companyBean.setNotificationDes(getString(R.string.no_notice));
            } else {
                companyBean.setNotificationDes(bean.get(i).getNoticeContent());
            }
            companyBean.setExpand(false);
            companyBean.setIndex(0);
            companyBean.setCompany(true);
            companyBean.setDepartment(false);
            companyBean.setEmployee(false);
            // The company row is added before its departments, so it precedes them in the flat
            // list.
            mStructCloneData.add(companyBean);
            //处理部门 部门下放个人
            List<StructBeanNetInfo.DepartmentsBean> departments = bean.get(i).getDepartments();

            for (int j = 0; j < departments.size(); j++) {
                //收集部门
                Department department = new Department();
                department.setDepartmentId(departments.get(j).getId());
                department.setDepartmentName(departments.get(j).getDepartName());
                department.setBelongToCompany(departments.get(j).getCompanyId());
                mDepartments.add(department);

                StructBean departmentBean = new StructBean();
                // The root department itself keeps a null parent id, so no row opens it; every
                // other department first points at the company and may be re-pointed below.
                if (!departments.get(j).getId().equals(rootDepartment)) {
                    departmentBean.setParent_id(departments.get(j).getCompanyId());
                }
                // index is the depth given to this department's note rows, one more than the
                // department's own level; it stays 2 for a first-level department.
                boolean isCompanySon = false;//是否属于公司的儿子
                int index = 2;
                // A department whose parent is the root or the company is level 1, and its id is
                // recorded so later departments can be placed under it.
                if (rootDepartment.equals(departments.get(j).getParentId()) ||
                        mCompanyId.equals(departments.get(j).getParentId())) {

                    isCompanySon = true;
                    firstLevelDepartmentIds.add(departments.get(j).getId());
                    departmentBean.setIndex(1);//级别设置

                }
                // Second level means the parent is a level-1 department already seen; a department
                // listed before its parent misses every check here and falls through to level 5.
                for (int k = 0; k < firstLevelDepartmentIds.size(); k++) {
                    if (firstLevelDepartmentIds.get(k).equals(departments.get(j).getParentId())) {
                        isCompanySon = true;
                        index = 3;
                        secondLevelDepartmentIds.add(departments.get(j).getId());
                        departmentBean.setParent_id(departments.get(j).getParentId());
                        departmentBean.setIndex(2);
                    }
                }
                for (int k = 0; k < secondLevelDepartmentIds.size(); k++) {
                    if (secondLevelDepartmentIds.get(k).equals(departments.get(j).getParentId())) {
                        isCompanySon = true;
                        index = 4;
                        thirdLevelDepartmentIds.add(departments.get(j).getId());
                        departmentBean.setParent_id(departments.get(j).getParentId());
                        departmentBean.setIndex(3);
                    }
                }
                for (int k = 0; k < thirdLevelDepartmentIds.size(); k++) {
                    if (thirdLevelDepartmentIds.get(k).equals(departments.get(j).getParentId())) {
                        isCompanySon = true;
                        index = 5;
                        departmentBean.setParent_id(departments.get(j).getParentId());//用于挂部门及员工
                        departmentBean.setIndex(4);//级别设置
                    }
                }
                // Not matched at any level: the row still hangs under its raw parent id, at level
                // 5, with its notes at 6.
                if (!isCompanySon) {
                    departmentBean.setParent_id(departments.get(j).getParentId());//用于挂部门及员工
                    departmentBean.setIndex(5);//级别设置
                    index = 6;
                }
                departmentBean.setId(departments.get(j).getId());
                departmentBean.setCompanyId(departments.get(j).getCompanyId());
                departmentBean.setCreateUserId(mCompanyCreater);
                departmentBean.setText(departments.get(j).getDepartName());
                List<StructBeanNetInfo.DepartmentsBean.EmployeesBean> employees = departments.get(j).getEmployees();
                // Each employee's user id is appended to userMap under the department's company
                // id.
                for (StructBeanNetInfo.DepartmentsBean.EmployeesBean info : employees) {
                    int userId = info.getUserId();
                    List<String> ids = userMap.get(departments.get(j).getCompanyId());
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(String.valueOf(userId));
                    userMap.put(departments.get(j).getCompanyId(), ids);
                }
                departmentBean.setExpand(false);
                departmentBean.setCompany(false);
                departmentBean.setDepartment(true);
                departmentBean.setEmployee(false);
                // The department row goes in just before its own note rows, which the next loop
                // appends.
                mStructCloneData.add(departmentBean);

                //人员显示
                List<StructBeanNetInfo.DepartmentsBean.EmployeesBean> employees1 = departments.get(j).getEmployees();

                for (int k = 0; k < employees1.size(); k++) {
                    StructBean staffBean = new StructBean();
                    // A note row's parent id is its department id, which for notes from initView
                    // equals the group's id, so opening a group finds its notes.
                    staffBean.setParent_id(employees1.get(k).getDepartmentId());

                    staffBean.setId(employees1.get(k).getId());
                    staffBean.setDepartmentId(employees1.get(k).getDepartmentId());//user加载需要用的部门id
                    staffBean.setCompanyId(employees1.get(k).getCompanyId());
                    staffBean.setCreateUserId(mCompanyCreater);
                    staffBean.setEmployeeToCompanyId(employees1.get(k).getCompanyId());
                    staffBean.setText(employees1.get(k).getNickname());
                    staffBean.setHiding(employees1.get(k).getHiding());
                    staffBean.setUserId(String.valueOf(employees1.get(k).getUserId()));
                    staffBean.setIdentity(employees1.get(k).getPosition());
                    staffBean.setRole(employees1.get(k).getRole());
                    staffBean.setRootDepartmentId(rootDepartment);

                    staffBean.setExpand(false);
                    // Copies the local index chosen above: 2 to 5 as computed, otherwise 6.
                    if (index == 2) {
                        staffBean.setIndex(2);
                    } else if (index == 3) {
                        staffBean.setIndex(3);
                    } else if (index == 4) {
                        staffBean.setIndex(4);
                    } else if (index == 5) {
                        staffBean.setIndex(5);
                    } else {
                        staffBean.setIndex(6);
                    }
                    staffBean.setCompany(false);
                    staffBean.setDepartment(false);
                    staffBean.setEmployee(true);
                    mStructCloneData.add(staffBean);
                }
            }
        }

        // The adapter takes this list as its full data set.
        mAdapter.setData(mStructCloneData);
    }

    /**
     * Callbacks for a row's clicks; every position is a layout position, that is, an index into
     * the adapter's currData.
     */
    interface ItemClickListener {
        void onItemClick(int position);

        void onAddClick(int position);

        void notificationClick(int position);

        void onLongClick(int layoutPosition);
    }

    /**
     * Holds one row layout that contains both a group part and a note part; showView hides one of
     * them, and every click is forwarded with the current layout position.
     */
    class StructHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //展开的图标
        ImageView ivGroup;
        //tv
        TextView tvGroupText;
        //添加图标
        ImageView ivGroupAdd;
        //员工名称与身份
        TextView tvTextName;
        TextView tvIdentity;
        //点击监听
        ItemClickListener mListener;
        //通知公告
        MarqueeTextView tvNotificationDes;
        //圈子布局
        LinearLayout rlGroup;
        //通知栏布局
        LinearLayout rlNotification;
        //个人信息栏布局
        LinearLayout rlPersonal;
        ImageView ivInco;

        public StructHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            tvGroupText = itemView.findViewById(R.id.tv_group_name);
            tvTextName = itemView.findViewById(R.id.tv_text_name);
            tvIdentity = itemView.findViewById(R.id.tv_text_role);
            tvNotificationDes = itemView.findViewById(R.id.notification_des);
            ivGroup = itemView.findViewById(R.id.iv_arrow);
            ivGroupAdd = itemView.findViewById(R.id.iv_group_add);
            rlGroup = itemView.findViewById(R.id.ll_group);
            rlNotification = itemView.findViewById(R.id.notification_ll);
            rlPersonal = itemView.findViewById(R.id.rl_personal);
            rlGroup.setOnClickListener(this);
            rlPersonal.setOnClickListener(this);
            ivGroupAdd.setOnClickListener(this);
            tvNotificationDes.setOnClickListener(this);
            tvIdentity.setOnClickListener(this);

            // Long press is wired only on the note part, so only note rows offer deletion.
            rlPersonal.setOnLongClickListener(view -> {
                mListener.onLongClick(getLayoutPosition());
                return true;
            });
        }

        @Override
        public void onClick(View v) {
            // The add icon and the notice text have their own callbacks; any other wired view,
            // including the group part, the note part and the role text, counts as a row tap.
            int id = v.getId();
            if (id == R.id.iv_group_add) {
                mListener.onAddClick(getLayoutPosition());
            } else if (id == R.id.notification_des) {
                mListener.notificationClick(getLayoutPosition());
            } else {
                mListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Shows a tree as a flat list: mData holds every row, currData holds the visible ones in
     * display order, and expanding or collapsing a row inserts or removes its descendants in
     * currData.
     */
    class MyAdapter extends RecyclerView.Adapter<StructHolder> {

        /**
         * Full row set as built by setData, parents before children.
         */
        List<StructBean> mData = new ArrayList<>();
        /**
         * Visible rows; every bind and every position reported by a holder indexes this list.
         */
        List<StructBean> currData = new ArrayList<>();

        LayoutInflater mInflater;
        ItemClickListener mListener;//点击事件
        PopupWindow mPopupWindow;

        View view;
        Context mContext;
        /**
         * Whether the last computed popup position opens above its anchor.
         */
        private boolean isShowUp;


        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            mListener = listener;
        }

        /**
         * Shows only rows whose parent id is "1" and, when the previous full list was empty,
         * expands the first of them; since initView makes a new adapter per rebuild, the first
         * company opens every time.
         */
        public void setData(List<StructBean> data) {
            boolean isFirst = mData.isEmpty();
            mData = data;

            currData.clear();
            for (int i = 0; i < mData.size(); i++) {
                StructBean bean = mData.get(i);
                if (bean.getParent_id() != null && bean.getParent_id().equals("1")) {//属于公司
                    currData.add(bean);
                    //首次设置数据时自动展开第一项
                    if (isFirst && i == 0) {
                        // At this moment currData holds only this row at position 0, so its
                        // children are inserted directly after it.
                        bean.setExpand(true);
                        String id = bean.getId();
                        openItemData(id, 0, bean.getIndex());
                    }
                }
            }
            notifyDataSetChanged();
        }

        private void showIdentity(int position) {

        }

        private void showNotification(int position) {

        }

        /**
         * A company or department shows the group part; a note shows the personal part.
         */
        private void showView(boolean isGroup, StructHolder structHolder) {
            if (isGroup){
                structHolder.rlGroup.setVisibility(View.VISIBLE);
                structHolder.rlPersonal.setVisibility(View.GONE);
            }else {
                structHolder.rlGroup.setVisibility(View.GONE);
                structHolder.rlPersonal.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inserts every row whose parent id is id directly after position, each set collapsed at
         * depth + 1. Walking mData backwards while always inserting at position + 1 keeps mData
         * order: children A, B, C go in as C, then B before it, then A before that, giving A, B,
         * C. It does not check whether the children are already visible, so callers open only a
         * collapsed row.
         */
        private void openItemData(String id, int position, int depth) {
            for (int i = mData.size() - 1; i > -1; i--) {
                StructBean structBean = mData.get(i);
                String pId = structBean.getParent_id();
                if (id.equals(pId)) {
                    structBean.setExpand(false);
                    structBean.setIndex(depth + 1);
                    currData.add(position + 1, structBean);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Removes the visible descendants of the row at position; the row itself stays and is
         * marked collapsed.
         */
        private void closeItemData(String id, int position) {

            StructBean currBean = currData.get(position);
            // For a company, every visible row whose company id is the company's id is removed;
            // walking backwards keeps removals from shifting rows still to be checked. Departments
            // and notes also have their index lowered by one.
            if (currBean.isCompany()) {
                //若当前是公司
                for (int i = currData.size() - 1; i >= 0; i--) {
                    StructBean childBean = currData.get(i);
                    if (childBean.getId().equals(currBean.getId()) || childBean.getCompanyId().equals(currBean.getId())) {
                        //该子项如果是公司
                        if (childBean.isCompany()) {
                            childBean.setExpand(false);
                        } else {
                            //不是公司就是部门及员工  不管子项是部门还是员工 都不是公司的直接儿子 所以其为下层成员
                            if (childBean.isDepartment()) {
                                childBean.setExpand(false);
                                childBean.setIndex(childBean.getIndex() - 1);
                                currData.remove(i);
                            } else if (childBean.isEmployee()) {
                                childBean.setIndex(childBean.getIndex() - 1);
                                currData.remove(i);
                            }
                        }
                    }
                }
            } else {
                //不是公司就是部门
                if (currBean.isDepartment()) {
                    // 存可能部门的id
                    Map<String, String> currId = new HashMap<String, String>();
                    //将自己放入
                    currId.put(currBean.getId(), currBean.getId());
                    // For a department one forward pass suffices: openItemData inserts children
                    // after their parent, so a nested department's id is already in currId when
                    // its own children are reached. Example: open D with sub-department E and note
                    // n under E; D matches itself, E matches by parent id and is added, then n
                    // matches E by parent or department id. Matches are removed together
                    // afterwards, so the list is not changed while being walked.
                    List<StructBean> delBean = new ArrayList<>();
                    //循环删除
                    for (int i = 0; i < currData.size(); i++) {
                        StructBean childBean = currData.get(i);
                        if (currId.containsKey(childBean.getId()) || currId.containsKey(childBean.getParent_id())
                                || (childBean.isEmployee() && currId.containsKey(childBean.getDepartmentId()))) {//若存在该ID或者为其父级
                            if (childBean.getId().equals(currBean.getId())) {
                                childBean.setExpand(false);
                            } else {
                                if (childBean.isDepartment()) {
                                    currId.put(childBean.getId(), childBean.getId());
                                }
                                delBean.add(childBean);
                            }
                        }
                    }
                    currData.removeAll(delBean);
                }
            }
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public StructHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = mInflater.inflate(R.layout.manager_company_item, parent, false);
            item.findViewById(R.id.iv_group_add);
            item.findViewById(R.id.iv_group_add2);
            StructHolder holder = new StructHolder(item, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //点击展开或跳转
                    StructBean currBean = currData.get(position);
                    //关闭或展开item
                    if (currBean.isExpand()) {
                        // A tap toggles the row: an expanded row closes its subtree and a
                        // collapsed one opens its direct children; for a note row neither close
                        // branch applies, so closing it removes nothing.
                        currBean.setExpand(false);
                        closeItemData(currBean.getId(), position);
                    } else {
                        currBean.setExpand(true);
                        String id = currBean.getId();
                        openItemData(id, position, currBean.getIndex());
                    }
                    // catalog is only used in the log line below.
                    String catalog;//分类目录
                    if (currBean.isCompany() || currBean.isDepartment()) {
                        catalog = currBean.getText();
                    } else {
                        catalog = "";
                    }

                    if (currBean.isEmployee()) {//点击能跳转详情页面
                        Intent intent = new Intent(getActivity(), FieldCharacterShapeActivity.class);

                        // The bean rebuilt here matches the one stored in the database, title as
                        // the group and name as the note, so the delete handler can compare it
                        // later.
                        MenuTitleBean titleBean = new MenuTitleBean();
                        titleBean.setName(currBean.getText());
                        Log.e("zx", "onItemClick: " + currBean.getText() + "  " + catalog);
                        titleBean.setTitle(currBean.getDepartmentId());
                        String jsonString = JSON.toJSONString(titleBean);

                        // An imported PDF row (title and name end in ".pdf"/".PDF", the timeline's
                        // check) opens its local copy; a note gets an empty path.
                        boolean isPdf = (currBean.getText().endsWith(".pdf") || currBean.getText().endsWith(".PDF"))
                                && (currBean.getDepartmentId().endsWith(".pdf") || currBean.getDepartmentId().endsWith(".PDF"));
                        intent.putExtra(Constant.PATH, isPdf ? currBean.getText() : "");
                        intent.putExtra(Constant.INTENT_STR, "");
                        intent.putExtra(Constant.VALUE, jsonString);
                        intent.putExtra(Constant.TYPE, "2");

                        requireActivity().startActivity(intent);

                        // Remembering the opened note lets the delete handler tell whether it is
                        // removing the note last opened.
                        SharedPreferencesUtil.putValue(getActivity(), Constant.SAVE_ITEM, jsonString);

                        // Posted sticky, so a subscriber that registers after this post still
                        // receives the most recent NoteEvent.
                        EventBus.getDefault().postSticky(new NoteEvent(currBean.getDepartmentId(), currBean.getText()));
                    }
                }

                @Override
                public void onAddClick(int position) {
                    Log.e("zx", "onAddClick: " + position);
                }

                //通知点击事件
                @Override
                public void notificationClick(int position) {
                    Log.e("zx", "notificationClick: " + position);
                    showNotification(position);
                }

                @Override
                public void onLongClick(int layoutPosition) {
                    // The dialog is not cancelable, so only its two buttons close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setIcon(R.mipmap.logo);
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setMessage("确认删除这篇笔记？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reads the row at the position captured when the long press happened.
                            StructBean currBean = currData.get(layoutPosition);
                            if (currBean.isEmployee()) {
                                // Rows keep no database id, so records are found again by matching
                                // both title and name; every matching record is deleted, not just
                                // the first.
                                List<SqlNoteAllBean> saveNoteAllBeans = MyApplication.saveNoteAllDao.getNoteAllData();
                                for (int j = 0; j < saveNoteAllBeans.size(); j++) {
                                    MenuTitleBean menuTitleBean = JSON.parseObject(saveNoteAllBeans.get(j).getName(), MenuTitleBean.class);
                                    if (String.valueOf(menuTitleBean.getTitle()).equals(currBean.getDepartmentId()) && menuTitleBean.getName().equals(currBean.getText())) {

                                        MyApplication.saveNoteAllDao.delete(saveNoteAllBeans.get(j).getId());

                                        String item = (String) SharedPreferencesUtil.getValue(getActivity(), Constant.SAVE_ITEM, "");
                                        // With no saved note there is nothing to compare, so
                                        // continue keeps scanning the remaining records.
                                        if (TextUtils.equals(item, "")) continue;
                                        MenuTitleBean menuTitleBean1 = JSON.parseObject(item, MenuTitleBean.class);
                                        // If the deleted note is the one last opened, the same
                                        // kind of sticky NoteEvent posted on open is posted again
                                        // with its title and name.
                                        if (menuTitleBean1.getTitle().equals(currBean.getDepartmentId()) && menuTitleBean1.getName().equals(currBean.getText())) {
                                            EventBus.getDefault().postSticky(new NoteEvent(currBean.getDepartmentId(), currBean.getText()));
                                        }
                                    }
                                }
                            }
                            // The rebuild is posted to the current thread's looper, the main
                            // thread where dialog clicks run, instead of running inside the click
                            // callback.
                            Handler handler = new Handler();
                            handler.post(MenuFragment.this::refresh);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            });
            return holder;
        }


        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull StructHolder holder, int position) {
            // Binding depends only on the row's flags, index, text and expand state; the add icon
            // is made visible in both branches, so it shows on every group row.
            StructBean currBean = currData.get(position);
            showView(currBean.isCompany() || currBean.isDepartment(),holder);
            if (currBean.isCompany() || currBean.isDepartment()) {
                //判断是展开还是闭合
                if (currBean.isExpand()) {
                    holder.ivGroup.setImageResource(R.mipmap.ex);
                    holder.ivGroupAdd.setVisibility(View.VISIBLE);
                } else {
                    holder.ivGroup.setImageResource(R.mipmap.ec);
                    holder.ivGroupAdd.setVisibility(View.VISIBLE);
                }

                //展开图标按index设置大小
                ViewGroup.LayoutParams ivGroupParam = holder.ivGroup.getLayoutParams();
                // Index 0 is the company row: its arrow is 10dp, while deeper group rows get 8dp.
                if (currBean.getIndex() > 0) {
                    ivGroupParam.width = ScreenUtil.dip2px(mContext, 8);
                    ivGroupParam.height = ScreenUtil.dip2px(mContext, 8);
                } else {
                    ivGroupParam.width = ScreenUtil.dip2px(mContext, 10);
                    ivGroupParam.height = ScreenUtil.dip2px(mContext, 10);
                }
                holder.ivGroup.setLayoutParams(ivGroupParam);

                if (currBean.isCompany()) {
                    //公司的时候 更新推送文字
                    holder.tvNotificationDes.setText(currBean.getNotificationDes());

                    // The notice is greyed when it is the no-notice text that setData substitutes
                    // for an empty notice.
                    if (TextUtils.equals(currBean.getNotificationDes(), getString(R.string.no_notice))) {
                        holder.tvNotificationDes.setTextColor(MenuFragment.this.getResources().getColor(R.color.mediumGrayDark));
                    } else {
                        holder.tvNotificationDes.setTextColor(MenuFragment.this.getResources().getColor(R.color.grey_primary_dark));
                    }
                    holder.rlNotification.setVisibility(View.VISIBLE);
                } else if (currBean.isDepartment()) {
                    holder.rlNotification.setVisibility(View.GONE);

                }
                //部门群聊以及公司名 文字赋值
                holder.tvGroupText.setText(currBean.getText());
                //条目根据index位置缩进
                holder.rlGroup.setPadding(ScreenUtil.dip2px(mContext, (14 + currBean.getIndex() * 9)), 0, 0, 0);
            } else {
                holder.tvTextName.setText(currBean.getText());
                holder.tvIdentity.setText(currBean.getIdentity());
                // Note rows add a further 12dp: a note at index 2 gets 14 + 18 + 12 = 44dp.
                holder.rlPersonal.setPadding(ScreenUtil.dip2px(mContext, (14 + currBean.getIndex() * 9 + 12)), 0, 0, 0);

            }
        }

        @Override
        public int getItemCount() {
            return currData.size();
        }

        /**
         * 计算PopWindow的位置
         */
        private int[] calculatePopWindowPos(final View anchorView, final View contentView) {

            // Computes screen coordinates for a popup next to anchorView: right-aligned to the
            // screen, below the anchor if the space under it fits the popup's height, otherwise
            // ending at the anchor's top.
            final int windowPos[] = new int[2];
            final int anchorLoc[] = new int[2];
            // 获取锚点View在屏幕上的左上角坐标位置
            anchorView.getLocationOnScreen(anchorLoc);
            final int anchorHeight = anchorView.getHeight();
            // 获取屏幕的高宽
            final int screenHeight = ScreenUtil.getScreenHeight(anchorView.getContext());
            final int screenWidth = ScreenUtil.getScreenWidth(anchorView.getContext());
            // 计算contentView的高宽
            contentView.measure(0, 0);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so these are the
            // content's natural size.
            int popupHeight = contentView.getMeasuredHeight();
            int popupWidth = contentView.getMeasuredWidth();
            // 判断需要向上弹出还是向下弹出显示,判断屏幕剩下的高度能否放下popupHeight
            boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popupHeight);
            setIsShowUp(isNeedShowUp);
            if (isNeedShowUp) {
                windowPos[0] = screenWidth - popupWidth;
                windowPos[1] = anchorLoc[1] - popupHeight;
            } else {
                windowPos[0] = screenWidth - popupWidth;
                windowPos[1] = anchorLoc[1] + anchorHeight;
            }
            return windowPos;
        }

        public boolean getIsShowUp() {
            return isShowUp;
        }

        public void setIsShowUp(boolean isShowUp) {
            this.isShowUp = isShowUp;
        }
    }
}
