/*
 * Bean for a department: three String fields (id, name and belongToCompany), each with a getter
 * and setter that do no checks. All three are null until set.
 */
package com.calnorio.pen.bean.company;

public class Department {
    private String departmentId;
    private String departmentName;
    private String belongToCompany;

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getBelongToCompany() {
        return belongToCompany;
    }

    public void setBelongToCompany(String belongToCompany) {
        this.belongToCompany = belongToCompany;
    }

}
