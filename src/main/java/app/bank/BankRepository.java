/*
 * Supplies bank and province data from one shared instance: a fixed list of banks built in code,
 * and two province lists, each parsed from an assets text file into Bank objects whose branches
 * are cities. Each list is filled on first use and cached in a field, and a list that comes back
 * empty is rebuilt on the next call. Name lookups by code go through getBanks, so they work before
 * anything else has been called.
 */
package app.bank;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 银行库类，可以从此处读到所有银行、省份或分行的信息
 */
public class BankRepository {

    private List<Bank> banks = new ArrayList<Bank>();
    private List<Bank> provinces = new ArrayList<Bank>();
    private List<Bank> blankProvinces = new ArrayList<Bank>();
    private static BankRepository instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BankRepository getInstance() {
        if (instance == null) {
            instance = new BankRepository();
        }
        return instance;
    }

    /**
     * 从银行库读所有银行
     */
    public List<Bank> getBanks() {
        // The list is filled only while it is empty, so repeated calls return the same 14 entries.
        // Callers receive the live list, and if it is cleared, the next call adds the entries
        // again.
        if (banks.size() == 0) {
            Bank bank1 = new Bank("工商银行", "ICBC");
            banks.add(bank1);

            Bank bank2 = new Bank("农业银行", "ABC");
            banks.add(bank2);

            Bank bank3 = new Bank("中国银行", "BOC");
            banks.add(bank3);

            Bank bank4 = new Bank("建设银行", "CCB");
            banks.add(bank4);

            Bank bank5 = new Bank("交通银行", "BCOM");
            banks.add(bank5);

            Bank bank6 = new Bank("中信银行", "CNCB");
            banks.add(bank6);

            Bank bank7 = new Bank("招商银行", "CMB");
            banks.add(bank7);

            Bank bank8 = new Bank("广东发展银行", "GDB");
            banks.add(bank8);

            Bank bank9 = new Bank("光大银行", "CEBB");
            banks.add(bank9);

            Bank bank10 = new Bank("平安银行", "ABBR");
            banks.add(bank10);

            Bank bank11 = new Bank("民生银行", "CMBC");
            banks.add(bank11);

            Bank bank12 = new Bank("兴业银行", "CIB");
            banks.add(bank12);

            Bank bank13 = new Bank("华夏银行", "HXB");
            banks.add(bank13);

            Bank bank14 = new Bank("浦东发展行", "SPDB");
            banks.add(bank14);
        }
        return banks;
    }

    /**
     * 从 province_city.txt 读取所有的省份
     * 注意要读取资料文件的特殊性，即读到城市的资料要放到省份中去
     */
    public List<Bank> loadProvinces(Context context) {
        // The parsed list replaces the field. If the file is missing or its first line fails to
        // parse, the result is empty and the file is read again on the next call.
        if (provinces.size() == 0) {
            List<Bank> allBanks = readCityFile(context, "province_city.txt");
            this.provinces = allBanks;
        }
        return provinces;
    }

    /**
     * 从 blank_province_city.txt 读取省份，与loadProvinces方法对应
     */
    public List<Bank> loadBlankProvinces(Context context) {
        if (blankProvinces.size() == 0) {
            List<Bank> allBanks = readCityFile(context, "blank_province_city.txt");
            this.blankProvinces = allBanks;
        }
        return blankProvinces;
    }

    /**
     * 按银行代码查银行名称，找不到时返回空串
     */
    public String getBankNameById(String bankCode) {
        // Compares codes with equals in list order and stops at the first match. A null bankCode
        // matches nothing.
        String result = "";
        List<Bank> banks = getBanks();
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).getId().equals(bankCode)) {
                result = banks.get(i).getName();
                break;
            }
        }
        return result;
    }

    /**
     * 从 assets 文件中读取省份及其所属城市
     * 含逗号的行为省份，其余行为上一个省份下的城市
     */
    private List<Bank> readCityFile(Context context, String fileName) {
        List<Bank> result = new ArrayList<Bank>();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // Bytes are decoded as GBK, so the asset must be saved in that encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
            String line = null;
            // Holds the Bank from the most recent province line; each following city line is
            // attached to it until the next province line.
            Bank bank = null;
            // A city line before any province line, or a line with no "|", throws inside this
            // loop. The catch then returns the entries parsed up to that point.
            while ((line = reader.readLine()) != null) {
                // Province lines are told apart by containing a comma. For example, "Name|11,"
                // loses the comma and splits into name Name and code 11.
                if (line.contains(",")) {
                    bank = new Bank();
                    line = line.replace(",", "");
                    String[] info = line.split("\\|");
                    bank.setName(info[0]);
                    bank.setCode(info[1]);
                    result.add(bank);
                } else {
                    // All whitespace is removed first, so " Town | 1101 " becomes name Town and
                    // code 1101, with bankCode taken from the current province.
                    line = line.replaceAll("\\s*","");
                    String[] info = line.split("\\|");
                    Branch branch = new Branch();
                    branch.setName(info[0]);
                    branch.setCode(info[1]);
                    branch.setBankCode(bank.getId());
                    bank.getBranches().add(branch);
                }
            }
            reader.close();
        } catch (Exception ex) {
            // 读取出错时返回已读到的部分
        } finally {
            // The stream is closed here even when reading fails; errors from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }

}
