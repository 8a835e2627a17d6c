/*
 * Reads the saved upload draft from tmp_upload/tmp_upload.xml under the app cache directory and
 * collects the values of five known tags into a map. It then fills the form's description, board
 * spinner, style spinner and publish radio buttons from those values. Board and style are matched
 * by id against the items in their adapters, and fall back to position 0 when nothing matches. The
 * panel's views and adapters must already be set up, or the Kotlin uninitialised-property
 * exception is thrown.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.text.TextBuilders;
import logging.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;

import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Restores a saved upload draft into the form. The positive button (BUTTON_POSITIVE) reads the
 * draft XML. Any other button deletes the draft.
 */
public final class UploadFormRestorer implements DialogInterface.OnClickListener {
    public final FenrevioUploadFormPanel.DraftStore formHolder;
    public final FenrevioUploadFormPanel panel;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final FenrevioUploadFormPanel.DraftStore draftStore = this.formHolder;
        final FenrevioUploadFormPanel fenrevioUploadFormPanel = this.panel;
        // Either check throws NullPointerException if the captured store or panel is null, before
        // the pressed button is looked at.
        Intrinsics.checkNotNullParameter(draftStore, "this$0");
        Intrinsics.checkNotNullParameter(fenrevioUploadFormPanel, "this$1");
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HashMap hashMap = new HashMap();
            File file = new File(fenrevioUploadFormPanel.getContext().getCacheDir(), TextBuilders.appendTwo(TextBuilders.startBuilder("tmp_upload"), File.separator, "tmp_upload.xml"));
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(inputStreamReader);
                // The starting event is discarded; the loop's first next() call moves past the
                // document start.
                parser.getEventType();
                while (true) {
                    int event = parser.next();
                    if (event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    // START_TAG followed by TEXT
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        // Only a tag whose very next event is TEXT is read. An empty element
                        // such as <board/> is skipped. A repeated tag overwrites the earlier
                        // value.
                        if (parser.next() == XmlPullParser.TEXT && name != null) {
                            switch (name) {
                                case "check_after_upload": {
                                    String text = parser.getText();
                                    Intrinsics.checkNotNullExpressionValue(text, "p.text");
                                    hashMap.put("check_after_upload", text);
                                    break;
                                }
                                case "description": {
                                    String text = parser.getText();
                                    Intrinsics.checkNotNullExpressionValue(text, "p.text");
                                    hashMap.put("description", text);
                                    break;
                                }
                                case "publish_status": {
                                    String text = parser.getText();
                                    Intrinsics.checkNotNullExpressionValue(text, "p.text");
                                    hashMap.put("publish_status", text);
                                    break;
                                }
                                case "board": {
                                    String text = parser.getText();
                                    Intrinsics.checkNotNullExpressionValue(text, "p.text");
                                    hashMap.put("board", text);
                                    break;
                                }
                                case "style": {
                                    String text = parser.getText();
                                    Intrinsics.checkNotNullExpressionValue(text, "p.text");
                                    hashMap.put("style", text);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                // The reader is closed only on the normal path, while the finally block closes the
                // underlying stream in every case.
                inputStreamReader.close();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
                // I/O errors are logged, while a missing file or malformed XML is silently
                // ignored; entries parsed before a failure stay in the map.
                ErrorLogger.logError(e);
            } catch (XmlPullParserException ignored) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // An empty map, from a missing file or from a file with none of the known tags, leaves
            // the form unchanged, and the draft is not deleted on this path.
            if (hashMap.isEmpty()) {
                return;
            }
            // Any tag absent from the draft is read as null here.
            String savedDescription = (String) hashMap.get("description");
            String savedStyle = (String) hashMap.get("style");
            String savedPublishStatus = (String) hashMap.get("publish_status");
            String savedBoard = (String) hashMap.get("board");
            TextView textView = fenrevioUploadFormPanel.descEditText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("descEditText");
                throw null;
            }
            // A null description sets empty text.
            textView.setText(savedDescription);
            Spinner boardSpinner = fenrevioUploadFormPanel.spinnerBoard;
            if (boardSpinner == null) {
                Intrinsics.throwUninitializedPropertyAccessException("spinnerBoard");
                throw null;
            }
            ArrayAdapter boardAdapter = fenrevioUploadFormPanel.aaBoard;
            if (boardAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("aaBoard");
                throw null;
            }
            // Long.valueOf throws NumberFormatException when board is missing or not a number;
            // nothing here catches it, so the fields after the description stay as they were.
            Long boardId = Long.valueOf(savedBoard);
            Intrinsics.checkNotNullExpressionValue(boardId, "valueOf(board)");
            long boardIdValue = boardId.longValue();
            int boardCount = boardAdapter.getCount();
            // Linear search from index 0; if no item has the saved id, the selection falls back to
            // 0. For example, saved board 42 held by item 3 selects position 3.
            int boardPosition = 0;
            while (true) {
                if (boardPosition >= boardCount) {
                    boardPosition = 0;
                    break;
                }
                // The board adapter is expected to hold IdAndLabelResponse items; null items and
                // items without an id are skipped.
                IdAndLabelResponse idAndLabelResponse = (IdAndLabelResponse) boardAdapter.getItem(boardPosition);
                if (idAndLabelResponse != null && idAndLabelResponse.getId() != null) {
                    Long itemId = idAndLabelResponse.getId();
                    if (itemId != null && itemId.longValue() == boardIdValue) {
                        // getPosition returns the first index of an equal item, which is
                        // boardPosition unless an equal item appears earlier.
                        boardPosition = boardAdapter.getPosition(idAndLabelResponse);
                        break;
                    }
                }
                boardPosition++;
            }
            boardSpinner.setSelection(boardPosition);
            Spinner styleSpinner = fenrevioUploadFormPanel.spinnerStyleCategory;
            if (styleSpinner == null) {
                Intrinsics.throwUninitializedPropertyAccessException("spinnerStyleCategory");
                throw null;
            }
            ArrayAdapter styleAdapter = fenrevioUploadFormPanel.aaStyleCategory;
            if (styleAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("aaStyleCategory");
                throw null;
            }
            // The same number rule as for board applies: a missing or non-numeric style throws
            // NumberFormatException here.
            Long styleId = Long.valueOf(savedStyle);
            Intrinsics.checkNotNullExpressionValue(styleId, "valueOf(style)");
            long styleIdValue = styleId.longValue();
            int styleCount = styleAdapter.getCount();
            // the first style entry is skipped
            int styleIndex = 1;
            // If no item from index 1 on matches, position 0 is selected. So with three items
            // where only item 0 matches, items 1 and 2 are checked and 0 is still selected.
            int stylePosition = 0;
            while (styleIndex < styleCount) {
                // The style adapter is expected to hold IdLabelAndStatusResponse items; null items
                // and items without an id are skipped.
                IdLabelAndStatusResponse idLabelAndStatusResponse = (IdLabelAndStatusResponse) styleAdapter.getItem(styleIndex);
                if (idLabelAndStatusResponse != null && idLabelAndStatusResponse.getId() != null) {
                    Long itemId = idLabelAndStatusResponse.getId();
                    if (itemId != null && styleIdValue == itemId.longValue()) {
                        stylePosition = styleAdapter.getPosition(idLabelAndStatusResponse);
                        break;
                    }
                }
                styleIndex++;
            }
            styleSpinner.setSelection(stylePosition);
            // parseLong throws NumberFormatException for non-numeric text; a missing status gives
            // null, and then no button is checked.
            Long publishStatus = savedPublishStatus != null ? Long.valueOf(Long.parseLong(savedPublishStatus)) : null;
            // Only statuses 0, 5 and 6 map to a button; any other value leaves the publish radio
            // group as it was.
            if (publishStatus != null && publishStatus.longValue() == 0) {
                RadioButton publicButton = fenrevioUploadFormPanel.publishRadioButtonPublic;
                if (publicButton != null) {
                    publicButton.setChecked(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPublic");
                    throw null;
                }
            } else if (publishStatus != null && publishStatus.longValue() == 5) {
                RadioButton unlistedButton = fenrevioUploadFormPanel.publishRadioButtonUnlisted;
                if (unlistedButton != null) {
                    unlistedButton.setChecked(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonUnlisted");
                    throw null;
                }
            } else if (publishStatus != null && publishStatus.longValue() == 6) {
                RadioButton privacyButton = fenrevioUploadFormPanel.publishRadioButtonPrivacy;
                if (privacyButton != null) {
                    privacyButton.setChecked(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPrivacy");
                    throw null;
                }
            } else {
                return;
            }
        } else {
            draftStore.deleteDraft();
        }
    }

    public UploadFormRestorer(FenrevioUploadFormPanel.DraftStore draftStore, FenrevioUploadFormPanel fenrevioUploadFormPanel) {
        this.formHolder = draftStore;
        this.panel = fenrevioUploadFormPanel;
    }
}
