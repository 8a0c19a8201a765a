package Jack.WewinPrinterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One label of the label XML: its type, the code for the QR code and its text lines in order.
 */
public class PrintInfo {

    private String type;
    private String code;
    private List<String> textlist = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getTextlist() {
        return textlist;
    }
}
