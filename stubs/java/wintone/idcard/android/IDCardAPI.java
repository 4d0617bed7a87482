/*
 * Stand-in for the native ID-card reader SDK (wintone.idcard.android.IDCardAPI), which no registry
 * serves and which needs a licensed native engine. It reads no picture: the fields of a loaded
 * image come from a UTF-8 text file beside it, named <image>.txt, whose lines 1 to 6 are slots 1
 * to 6 (name, sex, nation, birthday, address, card number). Without that file there are no fields.
 */
package wintone.idcard.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IDCardAPI {
    private static final String[] FIELD_NAMES = { null, "姓名", "性别", "民族", "出生", "住址", "公民身份号码" };
    private List<String> fields = new ArrayList<String>();

    public int InitIDCard(String userId, int nType, String libPath, Package pkg) {
        return 0;
    }

    public String GetVersionInfo() {
        return "stand-in";
    }

    /** 0 when the image exists, -1 otherwise; its fields are read from <image>.txt. */
    public int LoadImageToMemory(String path, int type) {
        fields = new ArrayList<String>();
        if (!new File(path).isFile()) {
            return -1;
        }
        File text = new File(path + ".txt");
        if (text.isFile()) {
            try {
                fields = Files.readAllLines(text.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    public int AutoRotateImage(int type) {
        return 0;
    }

    public int AutoCropImage(int type) {
        return 0;
    }

    /** The number of fields read, or -1 when there are none. */
    public int RecogIDCardEX(int type, int flag) {
        return fields.isEmpty() ? -1 : Math.min(fields.size(), FIELD_NAMES.length - 1);
    }

    public String GetFieldName(int slot) {
        return slot >= 1 && slot < FIELD_NAMES.length && slot <= fields.size() ? FIELD_NAMES[slot] : null;
    }

    public String GetRecogResult(int slot) {
        return GetFieldName(slot) == null ? null : fields.get(slot - 1).trim();
    }

    public void FreeIDCard() {
        fields = new ArrayList<String>();
    }
}
