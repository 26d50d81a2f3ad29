// Stand-in for spinerdialog (OnSpinerItemClick): a small working replacement written for this project (the real package is not served by the registry).
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick
{
    void onClick(String item, int position);
}
