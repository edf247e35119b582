/*
 * Mutable bean for one row of a tree. Each row has an id and a parent_id, and three booleans mark
 * it as a company, a department or an employee. Every property has a plain getter and setter with
 * no validation, so nothing here keeps the ids consistent or the kind flags exclusive; callers
 * must set them. Strings start null, ints start at 0 and booleans start false.
 */
package com.calnorio.pen.bean.company;

/**
 * 目录树中的一行：公司、部门（分组）或成员（笔记）
 */
public class StructBean {
    /**
     * Unlike the other fields, this one has an underscore, so its accessors are getParent_id and
     * setParent_id.
     */
    private String parent_id;
    private String id;
    private String createUserId;
    private String companyId;
    private String rootDepartmentId;
    private String text;
    private String notificationDes;
    private String departmentId;
    private String employeeToCompanyId;
    private String userId;
    private String identity;
    /**
     * The int fields default to 0 when unset, so a stored 0 cannot be told apart from a missing
     * value.
     */
    private int index;
    private int hiding;
    private int role;
    /**
     * expand starts false. This class only stores it, like index, hiding and role, and never reads
     * it.
     */
    private boolean expand;
    /**
     * The three kind flags are independent booleans, so a row may have none of them set or
     * several.
     */
    private boolean company;
    private boolean department;
    private boolean employee;

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getRootDepartmentId() {
        return rootDepartmentId;
    }

    public void setRootDepartmentId(String rootDepartmentId) {
        this.rootDepartmentId = rootDepartmentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNotificationDes() {
        return notificationDes;
    }

    public void setNotificationDes(String notificationDes) {
        this.notificationDes = notificationDes;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getEmployeeToCompanyId() {
        return employeeToCompanyId;
    }

    public void setEmployeeToCompanyId(String employeeToCompanyId) {
        this.employeeToCompanyId = employeeToCompanyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHiding() {
        return hiding;
    }

    public void setHiding(int hiding) {
        this.hiding = hiding;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * The boolean getters use the is prefix, so bean tools see properties named expand, company,
     * department and employee.
     */
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isCompany() {
        return company;
    }

    public void setCompany(boolean company) {
        this.company = company;
    }

    public boolean isDepartment() {
        return department;
    }

    public void setDepartment(boolean department) {
        this.department = department;
    }

    public boolean isEmployee() {
        return employee;
    }

    public void setEmployee(boolean employee) {
        this.employee = employee;
    }

}
