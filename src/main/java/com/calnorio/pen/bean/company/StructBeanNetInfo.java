/*
 * Mutable bean holding one company and its structure as nested types: the company owns a list of
 * DepartmentsBean, and each department owns a list of EmployeesBean. Departments and employees
 * also carry a companyId, and employees carry a departmentId, so the links are recorded twice,
 * once by nesting and once by id, and nothing here keeps the two in step. rootDpartId lists ids as
 * plain strings with no reference to the department objects. Every property is a bare getter and
 * setter, and lists start null, not empty.
 */
package com.calnorio.pen.bean.company;

import java.util.List;

/**
 * 公司结构：公司、部门和成员
 */
public class StructBeanNetInfo {
    private String id;
    private String companyName;
    private String noticeContent;
    /**
     * Times are stored as int, so their range ends at 2147483647. A value in epoch seconds fits,
     * but one in epoch milliseconds does not.
     */
    private int createTime;
    /**
     * createUserId is an int here but a String in StructBean, so moving it between the two needs a
     * conversion.
     */
    private int createUserId;
    private int deleteTime;
    private int deleteUserId;
    private int empNum;
    private int noticeTime;
    private int type;
    /**
     * departments stays null until setDepartments is called, so readers need a null check before
     * iterating it.
     */
    private List<DepartmentsBean> departments;
    /**
     * The field is spelled rootDpartId and its accessors follow that spelling, so any code keyed
     * on the name must use it.
     */
    private List<String> rootDpartId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(int deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getDeleteUserId() {
        return deleteUserId;
    }

    public void setDeleteUserId(int deleteUserId) {
        this.deleteUserId = deleteUserId;
    }

    public int getEmpNum() {
        return empNum;
    }

    public void setEmpNum(int empNum) {
        this.empNum = empNum;
    }

    public int getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(int noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this
     * bean.
     */
    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    /**
     * Stores the given reference, so later edits to the caller's list also change this bean.
     */
    public void setDepartments(List<DepartmentsBean> departments) {
        this.departments = departments;
    }

    public List<String> getRootDpartId() {
        return rootDpartId;
    }

    public void setRootDpartId(List<String> rootDpartId) {
        this.rootDpartId = rootDpartId;
    }

    /**
     * Static, so a department can be built and held apart from any StructBeanNetInfo instance.
     * parentId holds another id as a String. empNum is stored separately from the employees list,
     * and nothing ties it to that list's size.
     */
    public static class DepartmentsBean {
        private String companyId;
        private String departName;
        private String id;
        private String parentId;
        private int createTime;
        private int createUserId;
        private int empNum;
        private int type;
        /**
         * employees starts null, like departments in the outer class.
         */
        private List<EmployeesBean> employees;

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getDepartName() {
            return departName;
        }

        public void setDepartName(String departName) {
            this.departName = departName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public int getCreateTime() {
            return createTime;
        }

        public void setCreateTime(int createTime) {
            this.createTime = createTime;
        }

        public int getCreateUserId() {
            return createUserId;
        }

        public void setCreateUserId(int createUserId) {
            this.createUserId = createUserId;
        }

        public int getEmpNum() {
            return empNum;
        }

        public void setEmpNum(int empNum) {
            this.empNum = empNum;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<EmployeesBean> getEmployees() {
            return employees;
        }

        public void setEmployees(List<EmployeesBean> employees) {
            this.employees = employees;
        }

        /**
         * Static and nested inside DepartmentsBean, so Java code names it
         * StructBeanNetInfo.DepartmentsBean.EmployeesBean. Here userId is an int, while id,
         * companyId and departmentId are Strings.
         */
        public static class EmployeesBean {
            private String companyId;
            private String departmentId;
            private String id;
            private String nickname;
            private String position;
            private int chatNum;
            private int operationType;
            private int role;
            private int userId;
            /**
             * hiding, isCustomer and isPause are plain ints with no range check, so any int value
             * can be stored.
             */
            private int hiding;
            private int isCustomer;
            private int isPause;

            public String getCompanyId() {
                return companyId;
            }

            public void setCompanyId(String companyId) {
                this.companyId = companyId;
            }

            public String getDepartmentId() {
                return departmentId;
            }

            public void setDepartmentId(String departmentId) {
                this.departmentId = departmentId;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public int getChatNum() {
                return chatNum;
            }

            public void setChatNum(int chatNum) {
                this.chatNum = chatNum;
            }

            public int getOperationType() {
                return operationType;
            }

            public void setOperationType(int operationType) {
                this.operationType = operationType;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public int getHiding() {
                return hiding;
            }

            public void setHiding(int hiding) {
                this.hiding = hiding;
            }

            /**
             * The getter is named getIsCustomer, not isCustomer, because the field is an int
             * rather than a boolean, so bean tools see a property called isCustomer.
             */
            public int getIsCustomer() {
                return isCustomer;
            }

            public void setIsCustomer(int isCustomer) {
                this.isCustomer = isCustomer;
            }

            public int getIsPause() {
                return isPause;
            }

            public void setIsPause(int isPause) {
                this.isPause = isPause;
            }

        }
    }
}
