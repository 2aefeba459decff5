/*
 * Models a bank, or a province as BankRepository reads one from file: a name, a code, and a list
 * of Branch entries. toString returns the name, so list widgets show it directly.
 */
package app.bank;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行
 */
public class Bank {
    private String name;
    private String code;
    private List<Branch> branches = new ArrayList<Branch>();

    public Bank() {
    }

    public Bank(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The given list is stored as is, not copied, so later changes to it show through getBranches.
     */
    public Bank(String name, List<Branch> branches) {
        this.name = name;
        this.branches = branches;
    }

    /**
     * The id is the code field; BankRepository matches bank codes and links branches to their
     * parent through it.
     */
    public String getId() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
