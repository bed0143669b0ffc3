/*
 * Converts Post objects to and from JSON for Gson. read walks one JSON object key by key and hands
 * each known key to the matching Post setter. Unknown keys are skipped, so the reader stays in
 * step. write emits the plain fields and kid_id back under the same key names in a fixed order.
 * JSON nulls become 0 for integer fields and null for text fields. kid_id is accepted either as an
 * array or as one comma-separated string, and write uses the comma-separated form, which read also
 * accepts.
 */
package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

import br.com.torvatix.babygram.Model.Meta;
import br.com.torvatix.babygram.Model.Post;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class PostTypeAdapter extends TypeAdapter<Post>
{
    /**
     * Expects the reader to be at the start of an object and consumes that whole object, including
     * its closing brace. Keys absent from the JSON leave the Post fields at whatever its
     * no-argument constructor sets.
     */
    @Override
    public Post read(JsonReader reader) throws IOException
    {
        Post post = new Post();
        reader.beginObject();
        String tag = "";

        while (reader.hasNext())
        {
            // Each value must be consumed, by a setter branch or by skipValue, before the next
            // nextName call, or the reader is not at a name and throws.
            tag = reader.nextName();

            switch (tag) {
                case "category_id":
                    // Peeking first is needed because nextInt throws on a JSON null. A null
                    // category_id is stored as 0, and id, mother_id, sub_category_id and upload_id
                    // follow the same rule.
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setCategory_id(0);
                    }
                    else
                    {
                        post.setCategory_id(reader.nextInt());
                    }
                    break;
                case "description":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        // Text fields keep a JSON null as Java null, unlike the integer fields,
                        // which fall back to 0.
                        post.setDescription(null);
                    }
                    else
                    {
                        post.setDescription(reader.nextString());
                    }
                    break;
                case "id":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setId(0);
                    }
                    else
                    {
                        post.setId(reader.nextInt());
                    }
                    break;
                case "mother_id":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setMother_id(0);
                    }
                    else
                    {
                        post.setMother_id(reader.nextInt());
                    }
                    break;
                // kid_id arrives in one of three shapes: null, an array of ids, or one string of
                // ids separated by commas. Both non-null shapes end as a String array.
                case "kid_id":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setKid_id(null);
                    }
                    else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        // Read array
                        ArrayList<String> kidsIdList = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // nextString also returns JSON numbers as text, so [3, 7] and ["3",
                            // "7"] both give {"3", "7"}.
                            kidsIdList.add(reader.nextString());
                        }
                        reader.endArray();

                        String[] kidsIdArray = new String[kidsIdList.size()];
                        // toArray fills the presized array, whose length equals the list size, and
                        // returns it.
                        kidsIdArray = kidsIdList.toArray(kidsIdArray);
                        post.setKid_id(kidsIdArray);
                    }
                    else
                    {
                        String kidsId = reader.nextString();
                        // A string such as "3,7" splits to {"3", "7"}. The pieces are not trimmed,
                        // so "3, 7" gives {"3", " 7"}.
                        String[] kidsIdArray = kidsId.split(",");
                        post.setKid_id(kidsIdArray);
                    }

                    break;
                case "created_at":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setCreated_at(null);
                    }
                    else
                    {
                        post.setCreated_at(reader.nextString());
                    }
                    break;
                case "moment_date":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setMoment_date(null);
                    }
                    else
                    {
                        post.setMoment_date(reader.nextString());
                    }
                    break;
                case "sub_category_id":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setSub_category_id(0);
                    }
                    else
                    {
                        post.setSub_category_id(reader.nextInt());
                    }
                    break;
                case "photo":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setPhoto(null);
                    }
                    else
                    {
                        post.setPhoto(reader.nextString());
                    }
                    break;
                case "upload_id":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setUpload_id(0);
                    }
                    else
                    {
                        post.setUpload_id(reader.nextInt());
                    }
                    break;
                // meta is the only nested object. Only its width and height keys are read,
                // compared without regard to case, and every other key inside it is skipped.
                case "meta":
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.nextNull();
                        post.setMeta(null);
                    }
                    else if (reader.peek() == JsonToken.BEGIN_OBJECT)
                    {
                        Meta meta = new Meta();
                        reader.beginObject();

                        while (reader.hasNext())
                        {
                            String metaTag = reader.nextName();

                            if (metaTag.equalsIgnoreCase("width"))
                            {
                                meta.setWidth(reader.nextInt());
                            }

                            else if (metaTag.equalsIgnoreCase("height"))
                            {
                                meta.setHeight(reader.nextInt());
                            }
                            else
                            {
                                reader.skipValue();
                            }
                        }

                        reader.endObject();
                        post.setMeta(meta);
                    }
                    else
                    {
                        // A meta value that is neither null nor an object, such as a string or an
                        // array, is consumed whole and the Post gets no Meta.
                        reader.skipValue();
                        post.setMeta(null);
                    }
                    break;
                default:
                    // An unknown key is skipped together with its whole value, nested objects and
                    // arrays included.
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return post;
    }

    /**
     * Writes one object with the keys in a fixed order, and nothing for a null post. Integer
     * fields are always written, so a 0 that read produced from a JSON null is written back as 0
     * rather than null.
     */
    @Override
    public void write(JsonWriter writer, Post post) throws IOException
    {
        if (post != null)
        {
            writer.beginObject();

            writer.name("category_id").value(post.getCategory_id());

            if (post.getDescription() != null)
            {
                writer.name("description").value(post.getDescription());
            }
            else
            {
                writer.name("description").nullValue();
            }

            writer.name("id").value(post.getId());
            writer.name("mother_id").value(post.getMother_id());

            if (post.getKid_id() != null)
            {
                // Joins the ids into the single comma-separated form that read also accepts, so
                // {"3", "7"} becomes "3,7".
                String kidId = TextUtils.join(",", post.getKid_id());
                writer.name("kid_id").value(kidId);
            }
            else
            {
                writer.name("kid_id").nullValue();
            }

            if (post.getCreated_at() != null)
            {
                writer.name("created_at").value(post.getCreated_at());
            }
            else
            {
                writer.name("created_at").nullValue();
            }

            if (post.getMoment_date() != null)
            {
                writer.name("moment_date").value(post.getMoment_date());
            }
            else
            {
                writer.name("moment_date").nullValue();
            }

            writer.name("sub_category_id").value(post.getSub_category_id());

            if (post.getPhoto() != null)
            {
                writer.name("photo").value(post.getPhoto());
            }
            else
            {
                writer.name("photo").nullValue();
            }

            writer.name("upload_id").value(post.getUpload_id());

            writer.endObject();
        }
    }
}
