/*
 * A vertical block for one category: a top row with an icon loaded by Picasso and a name, then a
 * bordered container that setItems fills with rows of four buttons separated by one-pixel lines.
 * Items are strings of the form name@tag; setItemClick splits them, shows the name and, on tap,
 * passes the tag as an int along with the name to the registered ItemClickListener. Each row is
 * inflated when its first slot is reached and attached to the container when its fourth slot is
 * filled, so the item list is padded with blank strings to a multiple of four.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassificationGridView extends LinearLayout {

    private ImageView icon;
    private TextView name;

    private LinearLayout base;
    /**
     * This is the list given to setItems, and initItems pads it in place, so the caller's list
     * grows.
     */
    private List<String> itemsAndTag;
    private final String more = "More";

    public ClassificationGridView(Context context) {
        this(context, null);
    }

    public ClassificationGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initTop();
        initBaseLayout();
    }

    /**
     * The placeholder drawable shows until the image at url has loaded.
     */
    public void setIcon(String url){
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.classification_merchant)
                .into(icon);
    }

    public void setName(String text){
        name.setText(text);
    }

    private void initTop(){
        View topView = getBaseViewTop();
        icon = (ImageView)topView.findViewById(R.id.icon);
        name = (TextView)topView.findViewById(R.id.name);
        addView(topView);
    }

    private void initBaseLayout(){
        base = new LinearLayout(getContext());
        base.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.topMargin = 15;
        base.setLayoutParams(lp);
        base.setBackgroundResource(R.drawable.blank_backup);
        base.setPadding(1,1,1,0);
        addView(base);
    }

    private void initUI(){
        List<String> items = new ArrayList<String>();
        for(int i = 0; i < 15; i++){
            items.add("item"+i);
        }
        setItems(items);
    }

    private View getBaseView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.classification_base, null);
    }

    private View getBaseViewTop(){
        return LayoutInflater.from(getContext()).inflate(R.layout.classification_base_top, null);
    }

    private View getLine(){
        View line = new View(getContext());
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
        line.setBackgroundColor(getResources().getColor(R.color.gray_line));
        return line;
    }

    public void setItems(List<String> itemsAndTag){
        base.removeAllViews();
        this.itemsAndTag = itemsAndTag;
        initItems();
    }

    private void initItems(){
        int size = itemsAndTag.size();
        if(size <= 12){
            // Pads to the next multiple of four: 10 items gives add 2 and 12 slots, while 8 items
            // gives add 0.
            int add = size % 4 != 0 ? 4 - (size % 4) : 0;
            for(int i = 0; i < add; i++){
                itemsAndTag.add("");
            }
            size = itemsAndTag.size();
            View baseInstant = null;
            for(int i = 0; i < size; i++){
                int pos = i % 4;
                if(pos == 0){
                    baseInstant = getBaseView();
                }
                setItemText(baseInstant, pos, itemsAndTag.get(i));
            }
        }else if(size > 12){
            // With more than twelve items only the first twelve slots are shown, and the twelfth
            // is the More entry inserted at index 11, which moves every later item down one place.
            itemsAndTag.add(11, more);
            int add = size % 4 != 0 ? 4 - (size % 4) : 0;
            for(int i = 0; i < add; i++){
                itemsAndTag.add("");
            }
            View baseInstant = null;
            for(int i = 0; i < 12; i++){
                int pos = i % 4;
                if(pos == 0){
                    baseInstant = getBaseView();
                }
                setItemText(baseInstant, pos, itemsAndTag.get(i));
            }
        }
    }

    private void setItemText(View base, int postion, String itemText){
        Button textView = null;
        switch(postion){
            case 0:
                textView = (Button)base.findViewById(R.id.classify1);
                break;
            case 1:
                textView = (Button)base.findViewById(R.id.classify2);
                break;
            case 2:
                textView = (Button)base.findViewById(R.id.classify3);
                break;
            case 3:
                textView = (Button)base.findViewById(R.id.classify4);
                // The fourth slot completes a row, so the row and a divider line are attached
                // here, before the slot's text is set.
                this.base.addView(base);
                this.base.addView(getLine());
                // The More slot gets listener in place of an item click handler.
                if(itemText.equalsIgnoreCase(more)){
                    textView.setText(more);
                    textView.setOnClickListener(listener);
                    return;
                }
                break;
        }
        setItemClick(textView, itemText);
    }

    public void setItemClick(Button textView, String itemText){
        // An item with no @, such as a padding string, becomes a blank button that cannot be
        // clicked; a null item throws inside the try and is treated the same way.
        int pos = -1;
        try {
            pos = itemText.indexOf("@");
        }catch (Exception e){

        }
        if(pos == -1){
            textView.setText("");
            textView.setClickable(false);
            return;
        }
        // For "Shoes@12" the button shows Shoes, and a tap passes 12 and Shoes to
        // itemClickListener; the part after @ must parse as an int or Integer.valueOf throws on
        // the tap.
        final String name = itemText.substring(0, pos);
        textView.setText(name);
        final String tag = itemText.substring(pos + 1, itemText.length());
        textView.setTag(tag);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if(itemClickListener != null){
                    String t = (String)v.getTag();
                    itemClickListener.onClick(Integer.valueOf(t), name);
                }
            }
        });
    }

    public interface ItemClickListener{
        public void onClick(int tag, String text);
    }

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Tapping More puts item 12 on its own button and lays out items 13 onward in new rows, using
     * (i - 1) % 4 so that item 13 starts a row.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button textView = (Button)v;
            setItemClick(textView, itemsAndTag.get(12));
            for(int i = 13; i < itemsAndTag.size(); i++){
                int pos = (i-1) % 4;
                if(pos == 0){
                    v = getBaseView();
                }
                setItemText(v, pos, itemsAndTag.get(i));
            }
        }
    };
}
