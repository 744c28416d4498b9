/*
 * Serves files under filesDir/tree as a documents provider, so the download tests can save into a
 * picked tree. A document id is a path below filesDir, so "tree/doc2.pdf" is
 * filesDir/tree/doc2.pdf, and every query, create and open maps an id to that file. BundleQuery
 * bridges Robolectric's resolver to the Bundle form of query that DocumentsProvider accepts.
 */
package com.bridedex.angleacademy.module.bgdownload;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's documents provider behind a folder that the user picked: a document is a file
 * under filesDir/tree, and its id is its path below filesDir ("tree" is the root).
 */
public class DocumentTreeProvider extends DocumentsProvider {
    /**
     * Must match the authority given in the test's ProviderInfo and in its tree URI.
     */
    static final String AUTHORITY = "com.bridedex.angleacademy.test.documents";

    private File file(String documentId) {
        return new File(getContext().getFilesDir(), documentId);
    }

    /**
     * Every row claims write support and child creation, whatever the file is.
     */
    private void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE);
    }

    @Override
    public boolean onCreate() {
        // The tree root must exist before the tests write tree/doc2.pdf into it.
        return file("tree").mkdirs();
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No roots are listed; the tests reach the tree through its URI.
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // An id with no file behind it gives an empty cursor.
        if (file(documentId).exists()) {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String name : file(parentDocumentId).list()) {
            // A child id is the parent id plus "/" and the name, the same form createDocument
            // returns.
            addRow(cursor, parentDocumentId + "/" + name);
        }
        return cursor;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        String documentId = parentDocumentId + "/" + displayName;
        try {
            // createNewFile leaves an existing file as it is, so creating a document that already
            // exists returns its id with the old content still inside.
            file(documentId).createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentId;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A plain prefix test on ids, which holds because ids are paths.
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // parseMode turns the mode string, such as "w" or "rw", into open flags.
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * A device's resolver queries a documents provider with a Bundle; Robolectric's uses the older
     * form, which DocumentsProvider refuses.
     */
    @Implements(DocumentsProvider.class)
    public static class BundleQuery {
        @RealObject
        private DocumentsProvider provider;

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The Bundle is passed as null, so the selection, its arguments and the sort order are
            // all dropped.
            return provider.query(uri, projection, (Bundle) null, null);
        }
    }
}
